/*
 * Title-less dialog offering camera, album or cancel. Each of the three buttons stores its own
 * view id, calls the listener kept by the overridden setOnDismissListener, and then dismisses.
 * Because the listener runs before dismiss, it can read the choice through getId. The override
 * stores the listener without passing it to Dialog, so a dismissal not made through these buttons
 * does not reach it by way of this class.
 */
package com.cydetra.flus.chat.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetra.flus.R;

public class ChatRoomPhotoDialog extends Dialog implements View.OnClickListener {

    private Button btnCamera;
    private Button btnAlbum;
    private Button btnCancel;
    private TextView txt1;
    private ImageView TargetImageview;
    private int ClickedID;

    private Activity mActivity;

    private DialogInterface.OnDismissListener mOnDismissListener;
    
    public ChatRoomPhotoDialog(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
        // A window feature has to be requested before content is set, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.chat_room_photo_dialog);
    	
        btnCamera = (Button) findViewById(R.id.chat_room_photo_dialog_btnProfileFromCamera);
        btnCamera.setOnClickListener(this);

        btnAlbum = (Button) findViewById(R.id.chat_room_photo_dialog_btnProfileFromAlbum);
        btnAlbum.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.chat_room_photo_dialog_btnProfileCancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, so only the three views found in the constructor are
        // handled.
        if (v == btnCamera) {
            ClickedID =  v.getId();
            if(mOnDismissListener != null) {
            	mOnDismissListener.onDismiss(this);
            }

            dismiss();
        }else if (v == btnAlbum) {
        	ClickedID =  v.getId();
            if(mOnDismissListener != null) {
            	mOnDismissListener.onDismiss(this);
            }
            
            dismiss();
        }else if (v == btnCancel) {
        	ClickedID =  v.getId();
            if(mOnDismissListener != null) {
            	mOnDismissListener.onDismiss(this);
            }
            
            dismiss();
        }
    }

    @Override
	public void setOnDismissListener(DialogInterface.OnDismissListener pListener) {
        mOnDismissListener = pListener;
    }

    /**
     * Returns the id of the last button clicked, or 0 before any click.
     */
    public int getId(){
    	return ClickedID;
    }
    
    public ImageView getTargetImgview(){
    	return TargetImageview;
    }

	
}
