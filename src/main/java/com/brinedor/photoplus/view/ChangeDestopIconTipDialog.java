/*
 * Builds a non-cancelable dialog that previews a launcher icon change, with confirm and cancel
 * buttons reported to a ConfirmListener. The Builder maps each icon type name to a drawable and
 * fills the dialog_change_desktop_icon_tip layout from iconTypeArray. It wires both buttons to
 * call the listener and then dismiss, and it sizes the window to full width, centered. The three
 * dialog constructors only pass their arguments on to Dialog.
 */
package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.photoplus.R;

public class ChangeDestopIconTipDialog extends Dialog{

    public ChangeDestopIconTipDialog(Context context) {
        super(context);
    }

    public ChangeDestopIconTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChangeDestopIconTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private ConfirmListener listener;

        private  View contentView;
        /**
         * Starts as an empty array rather than null, so the length checks in create work with the
         * two-argument Builder.
         */
        private String[] iconTypeArray = new String[0];

        public Builder(Context context, ConfirmListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder(Context context, ConfirmListener listener, String[] iconTypeArray) {
            this.context = context;
            this.listener = listener;
            this.iconTypeArray = iconTypeArray;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Matches names ignoring case, and "default" or any unknown name falls back to the photo
         * logo. For example, "TOOLBOX" gives app_logo_toolbox and "clock" gives app_logo_photo.
         */
        private int iconIdForType(String iconType)
        {
            int iconId = R.drawable.app_logo_photo;
            if ( iconType.equalsIgnoreCase( "Calculator" ) )
            {
                iconId = R.drawable.app_logo_calculator;
            }
            else if ( iconType.equalsIgnoreCase( "photo" ) )
            {
                iconId = R.drawable.app_logo_photo;
            }
            else if ( iconType.equalsIgnoreCase( "safe" ) )
            {
                iconId = R.drawable.app_logo_safe;
            }
            else if ( iconType.equalsIgnoreCase( "toolbox" ) )
            {
                iconId = R.drawable.app_logo_toolbox;
            }
            else if ( iconType.equalsIgnoreCase( "default" ) )
            {
                iconId = R.drawable.app_logo_photo;
            }

            return iconId;
        }

        public ChangeDestopIconTipDialog create() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each create call returns a new, unshown dialog in the dialog style, and both click
            // handlers capture it for dismissal.
            final ChangeDestopIconTipDialog dialog = new ChangeDestopIconTipDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.dialog_change_desktop_icon_tip, null);

            ImageView iconDefaultIV = (ImageView) layout.findViewById( R.id.default_icon );
            ImageView iconNewIV = (ImageView) layout.findViewById(R.id.new_icon);
            ImageView iconChangeArrow = (ImageView) layout.findViewById(R.id.change_to_arrow);
            TextView iconDefaultName = (TextView) layout.findViewById(R.id.default_type);
            TextView iconNewName = (TextView) layout.findViewById(R.id.new_type);
            LinearLayout defaultLayout = (LinearLayout) layout.findViewById(R.id.default_type_content);
            LinearLayout newLayout = (LinearLayout) layout.findViewById(R.id.new_type_content);

            // iconTypeArray comes from the three-argument constructor, and is empty with the other.
            // Two entries show "from → to". One entry shows only the target and hides the source
            // and the arrow. Any other length keeps the layout defaults.
            if (iconTypeArray.length==2)
            {
                // Index 0 is the source type and index 1 the target, each turned into a drawable
                // by iconIdForType.
                int iconDefaultId = iconIdForType( iconTypeArray[0] );
                int iconToId = iconIdForType( iconTypeArray[1] );

                iconDefaultIV.setImageResource( iconDefaultId );
                iconNewIV.setImageResource( iconToId );

                String nameDefault = iconTypeArray[0];
                // The label reads "photo" instead of "default", which matches the icon picked for
                // it. Other names appear exactly as given, for example "toolbox".
                iconDefaultName.setText( nameDefault.equalsIgnoreCase( "default" )? "photo" : nameDefault );

                String nameNew = iconTypeArray[1];
                iconNewName.setText( nameNew.equalsIgnoreCase( "default" ) ? "photo" : nameNew);
            }else if ( iconTypeArray.length==1 )
            {
                // With one entry, that entry is the target and fills only the right-hand side.
                int iconToId = iconIdForType( iconTypeArray[0] );
                iconNewIV.setImageResource( iconToId );

                String nameNew = iconTypeArray[0];
                iconNewName.setText(nameNew.equalsIgnoreCase("default") ? "photo" : nameNew);

                // The source block, its icon and the arrow are all hidden, so only the target
                // preview remains.
                defaultLayout.setVisibility( View.GONE );    //设为gone 就不显示这个view了
                iconDefaultIV.setVisibility( View.GONE );
                iconChangeArrow.setVisibility( View.GONE );
            }

            // Confirm and cancel each notify the listener, if there is one, before dismissing.
            // With a null listener either button just closes the dialog.
            Button positiveButton = (Button) layout.findViewById( R.id.positiveButton );
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPositiveButtonClick(v);
                    }
                    dialog.dismiss();
                }
            });

            Button negButton = (Button) layout.findViewById( R.id.negativeButton );
            negButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onNegativeButtonClick(v);
                    }
                    dialog.dismiss();
                }
            });


            dialog.setContentView(layout);
            // Back press cannot cancel the dialog, so the user decides through one of the two
            // buttons.
            dialog.setCancelable(false);




            Window dialogWindow = dialog.getWindow();
            // The window is centered on screen.
            dialogWindow.setGravity(Gravity.CENTER);


            // Adds 40 px of padding on each side of the decor view, so the full-width window still
            // leaves a margin.
            dialogWindow.getDecorView().setPadding(40, 40, 40, 40);


            // Width MATCH_PARENT and height WRAP_CONTENT replace the theme's window size, and
            // setAttributes applies the edited params to the window.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);

            return dialog;

        }


        /**
         * Both callbacks run before the dialog is dismissed: positive from positiveButton and
         * negative from negativeButton.
         */
        public interface ConfirmListener{

            void onPositiveButtonClick(View v);
            void onNegativeButtonClick(View v);
        }


    }
}
