/*
 * Represents a document file as a DOC model and maps its file extension to an icon resource and to
 * a view Intent with a matching MIME type. fillDataFromJson fills the title, path, author and icon
 * from a JSON record, and setAttrs copies another document's fields onto this one.
 */
package com.cx.module.data.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;
import com.cx.module.data.R;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DocModel extends BaseModel implements Serializable{
    private static final long serialVersionUID = 7647679274608256825L;
    
    public String bucket_display_name;
    public String author;


    public DocModel() {
        super(FileInfo.Type.DOC);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }
    /**
     * Copies the base attributes plus the bucket name and icon path; the author is not copied.
     */
    public void setAttrs(DocModel newDoc) {
        super.setAttrs(newDoc);
        this.bucket_display_name = newDoc.bucket_display_name;
        this.iconPath = newDoc.iconPath;
    }
    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
    /**
     * Takes the text from the last dot and lowercases it. A dot at index 0 (such as ".pdf") or no
     * dot at all counts as no extension, and any unknown extension keeps doc_other. Example:
     * "Report.DOCX" yields ".docx" and the doc icon.
     */
    public int getIconResId() {
        int resId = R.drawable.doc_other;
        String suffix;
        int dotpos = getFileName().lastIndexOf(".");
        if (dotpos > 0) {
            suffix = getFileName().substring(dotpos);
        } else {
            suffix = "";
        }
        suffix = suffix.toLowerCase(Locale.getDefault());
        if (suffix.equals(".doc") || suffix.equals(".docx")) {
            resId = R.drawable.doc;
        } else if (suffix.equals(".xlsx") || suffix.equals(".xls")) {
            resId = R.drawable.exl;
        } else if ((suffix.equals(".pptx") || suffix.equals(".ppt"))) {
            resId = R.drawable.ppt;
        } else if ((suffix.equals(".pdf") )) {
            resId = R.drawable.pdf;
        } else if ((suffix.equals(".txt") )) {
            resId = R.drawable.txt;
        }
        return resId;
    }
    @SuppressLint("SdCardPath")
    public Intent getOpenIntent() {
        String path = getPath();
        // Files under /data/data/ get no intent. Every other path, including an empty one, falls
        // through to the extension check.
        if (!TextUtils.isEmpty(path) && path.startsWith("/data/data/")) {
            return null;
        }
        String suffix;
        String filename = getFileName();
        int dotpos = filename.lastIndexOf(".");
        if (dotpos > 0) {
            suffix = filename.substring(dotpos);
        } else {
            suffix = "";
        }
        suffix = suffix.toLowerCase(Locale.getDefault());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (suffix.equals(".doc") || (suffix.equals(".docx"))) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/msword");
        } else if (suffix.equals(".xlsx") || suffix.equals(".xls")) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.ms-excel");
        } else if ((suffix.equals(".pptx") || suffix.equals(".ppt"))) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.ms-powerpoint");
        } else if ((suffix.equals(".pdf") )) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/pdf");
        } else {
            // Any other extension, including .txt and none at all, opens as text/plain.
            intent.setDataAndType(Uri.parse("file://" + path), "text/plain");
        }
        return intent;
    }
    @Override
    public String toString() {
        return "FileName:" + mFileName + ",ID:"+_id+", size:"+mSize;
    }

    /**
     * optString yields an empty string for an absent key, so missing fields become "" rather than
     * null. bookName fills the title and bookUrl fills the path.
     */
    public void fillDataFromJson(JSONObject object) {
        author = object.optString("author");
        title = object.optString("bookName");
        mPath = object.optString("bookUrl");
        iconPath = object.optString("iconUrl");
    }
}
