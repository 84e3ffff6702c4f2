/*
 * Lists leave attachments by file name, with an icon chosen by extension, and opens the file when
 * its row is tapped. Binding maps the extension to one of four known formats: jpg, jpeg and png
 * open in LeaveFileDetailsActivity with the path and type "jpg", pdf goes to an outside viewer
 * through ACTION_VIEW, and anything else only shows a toast. Icons are mipmap resources found by
 * name through getMipmap and loaded with Glide in initView. Every bind replaces the row's click
 * handler, so a recycled row acts on the file it currently shows.
 */
package one.widebox.smartimemo.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.Realm;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.LeaveFileDetailsActivity;
import one.widebox.smartimemo.entity.LeaveFile;
import one.widebox.smartimemo.entity.User;

public class LeaveFileAdapter extends RecyclerView.Adapter<LeaveFileAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private List<LeaveFile> list;
    private Context mContext;

    public LeaveFileAdapter(Context context, List<LeaveFile> list) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.leave_file_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // getFileName must not return null, as the name is set and cut for its extension with no
        // check.
        LeaveFile leaveFile = list.get(position);

        final String fileName = leaveFile.getFileName();
        holder.fileNameText.setText(fileName);

        ImageView image = holder.iconImageView;
        // The extension is everything after the last dot, in lower case, so "a.b.PDF" gives "pdf".
        // A name with no dot gives the whole name.
        String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        final String path = leaveFile.getFilePath();

        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        realm.close();
        //有效验证文件可以打开-支持的文件格式有：".jpg", ".jpeg", ".png", ".pdf"
        final int END_JPG = 0,END_JPEG = 1,END_PNG = 2,END_PDF = 3;
        // The value -1 marks an extension outside the supported set and falls through to the
        // default branch below.
        int seletor = -1;
        // For example, "scan.JPEG" is lowercased to "jpeg", which gives END_JPEG and shares the
        // image branch with jpg and png.
        switch (fileExtension) {
            case "jpg":
                seletor = END_JPG;
                break;
            case "pdf":
                seletor = END_PDF;
                break;
            case "png":
                seletor = END_PNG;
                break;
            case "jpeg":
                seletor = END_JPEG;
                break;
            default:
                break;
        }

        switch (seletor) {
            case END_JPG:
            case END_JPEG:
            case END_PNG:
                initView(image, "file_jpg");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开
                        Intent intent = new Intent(mContext, LeaveFileDetailsActivity.class);
                        intent.putExtra("path", path);
                        // All three image formats are sent with the type "jpg", so the details
                        // activity is not told the real extension.
                        intent.putExtra("type", "jpg");
                        mContext.startActivity(intent);

                    }
                });
                break;
            case END_PDF:

                initView(image, "file_pdf");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A PDF is handed to any app that handles ACTION_VIEW for the stored path.
                        // With no matching app, it only says that the format is not supported.
                        Uri uri = Uri.parse(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.leave_of_department_not_format), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                // Any other extension, including a whole name that has no dot, gets the generic
                // file icon.
                initView(image, "file_file");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //提示该格式不支持
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.leave_of_department_not_format), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**
     * Resources.getIdentifier returns 0 when no mipmap of that name exists in the app's package.
     */
    public static int getMipmap(Context context, String pngName) {
        return context.getResources().getIdentifier(pngName, "mipmap", context.getPackageName());

    }

    /**
     * Glide loads the resource id into the view, cropping it to fill and caching on disk;
     * dontAnimate turns off the transition when a recycled row reloads its icon.
     */
    private void initView(ImageView view, String mipmapName) {
        Glide.with(mContext)
                .load(getMipmap(mContext, mipmapName))
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    @Override
    public int getItemCount() {
        // A null list is counted as zero rows.
        return list == null ? 0 : list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView fileNameText;
        ImageView iconImageView;
        LinearLayout root;

        MyViewHolder(View itemView) {
            super(itemView);
            fileNameText = (TextView) itemView.findViewById(R.id.fileNameText);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            // root is the view that receives the click handler set in onBindViewHolder.
            root = itemView.findViewById(R.id.root);
        }
    }
}
