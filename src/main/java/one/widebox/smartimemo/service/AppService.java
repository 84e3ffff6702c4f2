/*
 * Builds request URLs by plain text replacement and formats dates according to the device language
 * reported by DeviceInfo. Every method is static. The URL helpers fill placeholder words in a
 * template. The four date formatters share one pattern: Chinese ("ZH") gets its own StringHelper
 * format, and Portuguese and every other language fall back to the English or neutral format. The
 * one exception is the day of the week, where Portuguese maps the English day name onto the weeks
 * array.
 */
package one.widebox.smartimemo.service;

import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_INFO_URL;
import static one.widebox.smartimemo.internal.ApplicationConstants.LANGUAGE_PT;
import static one.widebox.smartimemo.internal.ApplicationConstants.LANGUAGE_ZH;

import android.content.Context;

import io.realm.Realm;

import java.util.Date;

import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.internal.DeviceInfo;

public class AppService {
    public static String replaceCompanyInfoUrl(String companyId, Context context)
    {
        // Each replace swaps every occurrence of its placeholder. "LANG" changes the URL only
        // where the template text contains it. String.replace throws a NullPointerException if
        // companyId, the device ID or the language is null.
        return COMPANY_INFO_URL.replace("DEVICE_ID", DeviceInfo.getDeviceID(context)).
                replace("COMPANY_ID",companyId).
                replace("LANG", DeviceInfo.getInstance(context).getLanguage());
    }

    public static String replaceWorkCalendarUrl(String token, Date date) {
        // This reads the first stored Company and fails if none has been saved yet.
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm returns a detached copy, so company can still be read after the Realm is
        // closed on the next line.
        Company company = realm.copyFromRealm(realm.where(Company.class).findFirst());
        realm.close();
        String year=CalendarHelper.getYear(date).toString();
        // One is added to the value CalendarHelper.getMonth returns, so a returned 0 becomes "1"
        // and 11 becomes "12".
        String month=String.valueOf(CalendarHelper.getMonth(date)+1);
        // The stored work calendar URL must contain the words TOKEN, YEAR and MONTH for them to be
        // filled in.
        return company.getWorkCalendarUrl().replace("TOKEN", token).
                replace("YEAR",year).
                replace("MONTH",month);
    }

    public static String formatYearByLanguage(Date date) {
        String language= DeviceInfo.getInstance(MyApplication.getAppContext()).getLanguage();
        // Chinese uses formatYearZH. The Portuguese branch and the fallback both end in
        // formatYear.
        if(LANGUAGE_ZH.equals(language))
        {
            return StringHelper.formatYearZH(date);
        }
        if(LANGUAGE_PT.equals(language))
        {
            return StringHelper.formatYear(date);
        }
        return StringHelper.formatYear(date);
    }

    public static String formatMonthByLanguage(Date date) {
        String language= DeviceInfo.getInstance(MyApplication.getAppContext()).getLanguage();
        // Chinese uses formatYearOfMonth. Portuguese and every other language use
        // formatYearOfMonthEN.
        if(LANGUAGE_ZH.equals(language))
        {
            return StringHelper.formatYearOfMonth(date);
        }
        if(LANGUAGE_PT.equals(language))
        {
            return StringHelper.formatYearOfMonthEN(date);
        }
        return StringHelper.formatYearOfMonthEN(date);
    }

    public static String formatDayOfWeekByLanguage(Date date) {
        String language= DeviceInfo.getInstance(MyApplication.getAppContext()).getLanguage();
        if(LANGUAGE_ZH.equals(language))
        {
            return StringHelper.formatDayOfWeek(date);
        }
        // Portuguese finds the English day name and turns it into an index into weeks. For
        // example, "Wednesday" sets weekIndex to 3, which gives "Quarta-feira". A name matching
        // none of the seven checks leaves the index at 0, which gives "Domingo".
        if(LANGUAGE_PT.equals(language))
        {
            int weekIndex = 0;
            if ("Sunday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 0;
            }
            if ("Monday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 1;
            }
            if ("Tuesday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 2;
            }
            if ("Wednesday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 3;
            }
            if ("Thursday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 4;
            }
            if ("Friday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 5;
            }
            if ("Saturday".equals(StringHelper.formatDayOfWeekEN(date))) {
                weekIndex = 6;
            }
            return weeks[weekIndex];
        }
        // Languages other than Chinese and Portuguese get the English day name unchanged.
        return StringHelper.formatDayOfWeekEN(date);
    }

    public static String formatDayByLanguage(Date date) {
        String language= DeviceInfo.getInstance(MyApplication.getAppContext()).getLanguage();
        // Only Chinese gets formatChinese; every other language uses StringHelper.format.
        if(LANGUAGE_ZH.equals(language))
        {
            return StringHelper.formatChinese(date);
        }
        return StringHelper.format(date);
    }

    /**
     * Indexed by the weekIndex values above, from Sunday at 0 through Saturday at 6.
     */
    public static String[] weeks={"Domingo","Segunda-feira","Terça-feira","Quarta-feira","Quinta-feira","Sexta-feira","Sábado"};
}
