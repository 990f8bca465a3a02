package sdk.com.Joyreach.promotion.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sdk.com.Joyreach.R;

/**
 * system option dialog.
 */
public final class PromOptionDialog extends Dialog {
    /**
     * These stay null until onCreate runs, which happens on show() or create(). Calling any setter
     * earlier throws NullPointerException.
     */
    private TextView titleView;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;
    
    public PromOptionDialog(Context context) {
        super(context, R.style.jr_dialog);
    }
    
    
    // --- overriding group ---
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after the content view is set, so the lookups must follow this line.
        setContentView(R.layout.jr_prom_sys_opti_common_dialog_layout);
        
        // init views
        titleView = (TextView) findViewById(R.id.jr_tv_title);
        messageView = (TextView) findViewById(R.id.jr_tv_msg);
        
        leftButton = (Button) findViewById(R.id.jr_btn_left);
        rightButton = (Button) findViewById(R.id.jr_btn_right);
    }
    
    
    // --- state function group ---
    
    /**
     * set the title text.
     */
    public void setTitleText(String title) {
        // Call only after the dialog has been created.
        titleView.setText(title);
    }
    
    /**
     * set the message text of dialog.
     */
    public void setMessageText(String msgText) {
        messageView.setText(msgText);
    }
    
    /**
     * the text displays on the left button.
     */
    public void setLeftButtonText(String leftBtnText) {
        leftButton.setText(leftBtnText);
    }
    
    /**
     * the text displays on the right button.
     */
    public void setRightButtonText(String rightBtnText) {
        rightButton.setText(rightBtnText);
    }
    
    /**
     * set the listener of left button click event.
     */
    public void setLeftClickListener(View.OnClickListener leftListener) {
        // Replaces any earlier listener. Passing null leaves the button without a click handler.
        leftButton.setOnClickListener(leftListener);
    }
    
    /**
     * set the listener of right button click event.
     */
    public void setRightClickListener(View.OnClickListener rightListener) {
        rightButton.setOnClickListener(rightListener);
    }
    
}
