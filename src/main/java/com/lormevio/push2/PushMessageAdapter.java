/*
 * Shows push messages with a shared sender photo and name, plus each message's time and content,
 * and opens the message's target when its content is tapped. setData stores the photo URL and name
 * for all rows, then passes the items to the base adapter; getView reads both fields on every
 * bind. For type 0 a tap opens a web page. Other types parse the target as an intent URI, which
 * restrictToOwnPackage limits to this app before it is started.
 */
package com.lormevio.push2;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.PushMessageData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.WebActivity;
import com.lormevio.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URISyntaxException;
import java.util.List;

public class PushMessageAdapter extends BaseMessageAdapter<PushMessageData> {

    private String photoUrl;
    private String userName;

    public PushMessageAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_push_message_item, parent, false);
        }

        // Child lookups go through ViewHolders, which caches them in the row view's tag.
        SimpleDraweeView photo =
                ViewHolders.findView(convertView, R.id.push_msg_userphoto);
        TextView username = ViewHolders.findView(convertView, R.id.push_msg_username);
        TextView timestamp = ViewHolders.findView(convertView, R.id.push_msg_time);
        TextView content = ViewHolders.findView(convertView, R.id.push_msg_content);

        final PushMessageData data = getItems().get(position);
        if (data != null) {
            // An empty photo URL or user name leaves that view unchanged, so a reused row keeps
            // what it showed before.
            if (!TextUtils.isEmpty(photoUrl)) {
                photo.setImageURI(Uri.parse(AppUtils.withBaseUrl(photoUrl)));
            }

            if (!TextUtils.isEmpty(userName)) {
                username.setText(userName);
            }

            timestamp.setText(data.getPushdate());

            content.setText(data.getContent());

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getType() == 0) { // web view
                        WebActivity.launch(getContext(), data.getTitle(),
                                AppUtils.withBaseUrl(data.getTarget()));

                    } else { // activity intent
                        if (!TextUtils.isEmpty(data.getTarget())) {
                            try {
                                // Every occurrence of "pkg" in the trimmed target is replaced with
                                // this app's package name before Intent.parseUri reads it.
                                String uriText = data.getTarget().trim().replace("pkg",
                                        getContext().getPackageName());

                                Intent intent = Intent.parseUri(uriText, 0);
                                if (restrictToOwnPackage(intent)) {
                                    getContext().startActivity(intent);
                                }

                            } catch (URISyntaxException e) {
                            }
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Removes the selector and the URI read and write grant flags. Returns false if the intent
     * names an explicit component in another package; otherwise pins the intent to this app's
     * package so startActivity resolves only within it.
     */
    private boolean restrictToOwnPackage(Intent intent) {
        String ownPackage = getContext().getPackageName();
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        ComponentName component = intent.getComponent();
        if (component != null && !ownPackage.equals(component.getPackageName())) {
            return false;
        }
        intent.setPackage(ownPackage);
        return true;
    }

    public void setData(List<PushMessageData> data, String url, String userAppName,
                        boolean append) {
        this.photoUrl = url;
        this.userName = userAppName;
        setItems(data, append);
    }
}
