/*
 * Keeps one Company row in Realm in step with the server DTO. The first stored Company is reused,
 * or a new one is made with id 1. Each DTO field is then copied onto it. Null strings become ""
 * and null flags become false, so readers of Company see defined values instead of nulls.
 */
package one.widebox.smartimemo.service;

import io.realm.Realm;

import one.widebox.smartimemo.dtos.CompanyDto;
import one.widebox.smartimemo.entity.Company;

public class CompanyService {
    public static void saveOrUpdate(CompanyDto companyDto)
    {
        Realm realm= Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only the first Company is ever read here, so repeated saves overwrite the same row
        // instead of adding new ones.
        Company company=realm.where(Company.class).findFirst();
        if(company==null){
            company=new Company();
            // A fixed id of 1 is given to the single company row when it is first created.
            company.setId(1);
        }
        company.setCompanyId(companyDto.getCompanyId());
        // Null names, URLs and similar strings are stored as "". For example, a missing authenUrl
        // is saved as the empty string.
        company.setName(companyDto.getName()==null?"":companyDto.getName());
        company.setUrl(companyDto.getUrl()==null?"":companyDto.getUrl());
        company.setAuthenUrl(companyDto.getAuthenUrl()==null?"":companyDto.getAuthenUrl());
        company.setWorkCalendarUrl(companyDto.getWorkCalendarUrl()==null?"":companyDto.getWorkCalendarUrl());
        // Each Boolean permission or feature flag defaults to false when the DTO leaves it null.
        company.setActive(companyDto.getActive()==null?false:companyDto.getActive());
        company.setCanChangePassword(companyDto.getCanChangePassword()==null?false:companyDto.getCanChangePassword());
        company.setCanCheckInOut(companyDto.getCanCheckInOut()==null?false:companyDto.getCanCheckInOut());
        company.setCanReadPunch(companyDto.getCanReadPunch()==null?false:companyDto.getCanReadPunch());
        company.setCanReadAttendance(companyDto.getCanReadAttendance()==null?false:companyDto.getCanReadAttendance());
        company.setCanReadLeave(companyDto.getCanReadLeave()==null?false:companyDto.getCanReadLeave());
        company.setCanReadHoliday(companyDto.getCanReadHoliday()==null?false:companyDto.getCanReadHoliday());
        company.setCanReadWorkCalendar(companyDto.getCanReadWorkCalendar()==null?false:companyDto.getCanReadWorkCalendar());
        company.setOpenWifi(companyDto.getOpenWifi()==null?false:companyDto.getOpenWifi());
        company.setStrictWifiAddress(companyDto.getStrictWifiAddress()==null?false:companyDto.getStrictWifiAddress());
        company.setOpenGeo(companyDto.getOpenGeo()==null?false:companyDto.getOpenGeo());
        company.setOpenScan(companyDto.getOpenScan()==null?false:companyDto.getOpenScan());
        company.setOpenQRCode(companyDto.getOpenQRCode()==null?false:companyDto.getOpenQRCode());
        company.setOpenCamera(companyDto.getOpenCamera()==null?false:companyDto.getOpenCamera());
        company.setCanReadLeaveSummary(companyDto.getCanReadLeaveSummary()==null?false:companyDto.getCanReadLeaveSummary());
        company.setCanApplyLeave(companyDto.getCanApplyLeave()==null?false:companyDto.getCanApplyLeave());
        company.setCanApplyHalfDay(companyDto.getCanApplyHalfDay()==null?false:companyDto.getCanApplyHalfDay());
        // Unlike the flags above, this value is passed through without a null default.
        company.setCanReadLeaveOfDepartment(companyDto.getCanReadLeaveOfDepartment());
        company.setAndroidMinAppCode(companyDto.getAndroidMinAppCode() == null ? "" : companyDto.getAndroidMinAppCode());
        // The found row and the new row both go through copyToRealmOrUpdate inside the open
        // transaction.
        realm.copyToRealmOrUpdate(company);
        realm.commitTransaction();
        realm.close();
    }

    public static void deleteCompany()
    {
    }

}
