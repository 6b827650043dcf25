/*
 * A dialog that lists apps from a list of AppInfo, each row showing the app icon and name. Tapping
 * a row passes that AppInfo to OnAppSelectedListener and closes the dialog. onCreate attaches
 * whatever adapter exists when the dialog is first created. setAdapter has to be called before
 * that, because a later call builds an adapter the list never receives.
 */
package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.model.AppInfo;

import java.util.List;

public class AppListDialog extends Dialog {

    Context context;
    ListView listView;
    AppListAdapter appListAdapter;
    AppInfo currentPackagename;

    OnAppSelectedListener appListener;

    public AppListDialog( Context context,int theme, OnAppSelectedListener appListener ) {
        super( context, theme );
        this.context = context;
        this.appListener = appListener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.view_app_list_dialog);

        listView = ( ListView )findViewById( R.id.view_app_list_dialog_list );
        listView.setAdapter( appListAdapter );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag, set in getView, carries the AppInfo, so the tapped view rather
                // than the position identifies the choice. The listener is called before dismiss.
                appListener.onSelected( (AppInfo) view.getTag() );
                dismiss();
            }
        }) ;

    }

    public void setAdapter( List<AppInfo> appList ) {


        // Builds a fresh adapter around the given list each call, with no reference to the
        // ListView.
        appListAdapter = new AppListAdapter( appList );
    }


    public class AppListAdapter extends BaseAdapter {

        List<AppInfo> applist;

        public AppListAdapter( List<AppInfo> applist ) {
            this.applist = applist;
        }

        @Override
        public int getCount() {
            // A null list shows no rows, so getItem and getView are never asked for a position.
            return applist == null ? 0 : applist.size();
        }

        @Override
        public Object getItem( int position ) {
            return applist.get( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup viewGroup ) {
            // Reuses a recycled row when one is given. Icon, name and tag are rewritten every
            // time, so no data from an earlier app stays on the row.
            if( convertView == null ) {
                convertView = View.inflate( viewGroup.getContext(), R.layout.view_app_list, null );
            }
            ImageView imageView = ( ImageView )convertView.findViewById( R.id.view_app_list_appicon );
            TextView textView = ( TextView )convertView.findViewById( R.id.view_app_list_appname );

            Drawable icon = applist.get( position ).appIcon;
            String name = applist.get( position ).appName;

            imageView.setImageDrawable( icon );
            textView.setText( name );

            // Tagging the row with its AppInfo lets the click listener read the choice back from
            // the view.
            convertView.setTag( applist.get( position ) );

            return convertView;
        }
    }

    public interface OnAppSelectedListener{
        void onSelected(AppInfo appInfo );
    }

}
