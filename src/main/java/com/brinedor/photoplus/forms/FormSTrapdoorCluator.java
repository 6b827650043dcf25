/*
 * A four-function calculator form that doubles as a hidden entry: typing the stored PIN and
 * pressing the percent key either jumps to the main form (when the value passed in was "login") or
 * asks whether to enable the trapdoor. onClick builds the displayed number from the digit and
 * point keys. Each operator key runs takeOperand then applyOperator, folding the display into the
 * running total with the operator pressed before it, so evaluation is strictly left to right. All
 * state lives in the fields below and carries across clicks until AC resets it.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;

import android.support.v7.app.AlertDialog;

public class FormSTrapdoorCluator extends Form {

    /**
     * Set by takeOperand; the next digit or point then clears the display and starts a new number
     * instead of appending to the shown result.
     */
    private boolean flag = false;
    /**
     * Blocks a second point in one number; cleared by every operator key and by AC.
     */
    private boolean isDot = false;
    /**
     * Pending operator: 0 none, 1 add, 2 subtract, 3 multiply, 4 divide. It is applied only once
     * the next operand is complete.
     */
    private int id = 0;
    /**
     * result0 is the running total and result1 the second operand; result is only scratch inside
     * applyOperator.
     */
    private float result0 = 0, result1 = 0, result = 0;
    private String text;
    TextView tv;
    /**
     * True once a digit or point is typed after an operator, so pressing two operators in a row
     * just replaces the pending one without computing.
     */
    private boolean isNum = false;
    private String log_in;
	private String pin;
	private String str_screen;
    private String str_num;
    FlowBox flowBox;
    
	
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.form_s_trapdoor_calculater, null);
            tv = (TextView) view.findViewById(R.id.calculater_text);
            str_num = "";
            str_screen = "";
            // Read only when the view is first inflated, so this cached view keeps comparing
            // against that value.
            pin = flowBox.getGlobalValue("#pin").toString();
        }

        return view;
    }
    	@Override
		public void onClick(View v) {
    		
    		
    		int iD = v.getId();
    		switch(iD){
    		case R.id.calculater_btn00 :
    		case	R.id.calculater_btn01 :
    		case	R.id.calculater_btn02 :
    		case	R.id.calculater_btn03 :
    		case	R.id.calculater_btn04 :
    		case	R.id.calculater_btn05 :
    		case	R.id.calculater_btn06 :
    		case	R.id.calculater_btn07 :
    		case	R.id.calculater_btn08 :
    		case	R.id.calculater_btn09 :
    		
            // The number is rebuilt from the display text each time, so the display is the single
            // source of the current number.
            str_num = tv.getText().toString().trim();
            isNum = true;
            if (flag) {
                str_num = "";
                tv.setText(str_num);
                flag = false;
            }
            // The length check comes before appending, so a number can reach 13 characters.
            if (str_num.length() <= 12) {
                str_num += ((Button) v).getText();
                // Drops a leading zero unless a point follows: display "0" plus 7 gives "07",
                // trimmed to "7", while "0." is kept.
                if (str_num.length() >= 2&&"0".equals(str_num.substring(0,1))) {
                	if(!".".equals(str_num.substring(1,2))){
                	str_num=str_num.substring(1,str_num.length());
                	}
                }
                tv.setText(str_num);
            }
    		
    			break;
    		case R.id.calculater_btn_point :
    			if(!isDot){
                str_num = tv.getText().toString().trim();
                isNum = true;
                if (flag) {
                    str_num = "";
                    tv.setText(str_num);
                    flag = false;
                }
                if (str_num.length() <= 12) {
                    str_num += ((Button) v).getText();
                    // A point typed on an empty display (at the start or right after an operator)
                    // becomes "0.".
                    if(".".equals(str_num.substring(0,1))){
                    	str_num = "0.";
                    }
                    tv.setText(str_num);
                }
    			}
    			// Set even when the length limit stopped the point from being added.
    			isDot = true;
    			break;
    		case R.id.calculater_btn_Jia :
    			// Chaining example: for 2 + 3 +, the first + stores result0 = 2 with id 0, so
    			// applyOperator does nothing; the second + puts 3 in result1 and, with id 1, shows
    			// "5.0" and keeps 5 in result0.
    			if (isNum) {
                	takeOperand();
                    applyOperator();
                    isNum = false;
                }
    			
                isDot = false;
                id = 1;
    			break;
    		case R.id.calculater_btn_Jian :
    			if (isNum) {
                	takeOperand();
                    applyOperator();
                    isNum = false;
                }
    			
                isDot = false;
                id = 2;
    			break;
    		case R.id.calculater_btn_Cheng :
    			if (isNum) {
                	takeOperand();
                    applyOperator();
                    isNum = false;
                }
    			
                isDot = false;
                id = 3;
    			break;
    		case R.id.calculater_btn_Chu :
    			if (isNum) {
                	takeOperand();
                    applyOperator();
                    isNum = false;
                }
    			
                isDot = false;
                id = 4;
    			break;
    		case R.id.calculater_btn_Dengyu :
    			// Equals leaves isNum true, so an operator pressed next reads the shown result
    			// back into result0 as a fresh first operand.
    			if (isNum) {
                	takeOperand();
                    applyOperator();
                }
    			
                isDot = false;
                id = 0;
    			break;
    		case R.id.calculater_btn_AC :
    			str_num = "";
	            str_screen = "";
	            text = "";
	            flag = false;
	            isDot = false;
	            isNum = false;
	            id = 0;
	            result0 = 0;
	            result1 = 0;
	            result = 0;
	            tv.setText("");
    			break;
    		case R.id.calculater_btn_Zhengfu :
    			
    			break;
    		case R.id.calculater_btn_Percent :
                // Typing the PIN and pressing % opens the trapdoor
                if(tv.getText().toString().equals(pin)){
                	if("login".equals(log_in)){
                		sendMessage(Event.FORM_MAIN);
                	}else{
                	dialog();
                	}
                }else if(tv.getText().length() > 0){
                	// A pending operator is applied first: 200 + 50 % stores result0 = 250, shows
                	// "250.0", then divides and shows "2.5".
                	takeOperand();
                	applyOperator();
                	// Outside the PIN path: 50 then % from a cleared state gives result0 = 50,
                	// then 0.5 is shown. An empty display (after AC) is left as it is.
                	result0 = result0 / 100;
                text = (result0 + "").trim();
                tv.setText(text);
                }
                // Clearing id makes the percent result the first operand of whatever comes next.
                id = 0;
    			break;
    		}
    	}
    /**
     * Parses the trimmed display as a float into the slot chosen by id, and sets flag so that
     * typing starts a new number.
     */
    public void takeOperand() {
        flag = true;
        str_screen = tv.getText().toString().trim();
        // With no pending operator the display is the first operand; otherwise it is the second,
        // combined with the running total (which may be 0) by applyOperator.
        if (id == 0) {
            result0 = Float.parseFloat(str_screen);
        } else {
            result1 = Float.parseFloat(str_screen);
        }
    }

    /**
     * Combines result0 and result1 according to id, shows the float text, then keeps the result as
     * the new result0 with result1 back at 0; with id 0 nothing changes. Float division by zero
     * yields Infinity or NaN rather than an exception.
     */
    public void applyOperator() {
        switch (id) {
        case 1:
            result = result0 + result1;
            text = (result + "").trim();
            // Only addition checks the length: a sum whose text is longer than 12 characters shows
            // "Erro!" yet is still stored in result0.
            if (text.length() <= 12) {
                tv.setText(text);
            } else {
                tv.setText("Erro!");
            }
            result0 = result;
            result1 = 0;
            result = 0;
            break;
        case 2:
            result = result0 - result1;
            text = (result + "").trim();
            tv.setText(text);
            result0 = result;
            result1 = 0;
            result = 0;
            break;
        case 3:
            result = result0 * result1;
            text = (result + "").trim();
            tv.setText(text);
            result0 = result;
            result1 = 0;
            result = 0;
            break;
        case 4:
            result = result0 / result1;
            text = (result + "").trim();
            tv.setText(text);
            result0 = result;
            result1 = 0;
            result = 0;
            break;
        default:
            break;
        }
    }

	@Override
	public void onValue(Object value) {
		if(value!=null){
			log_in = (String) value;
		}
	}
	/**
	 * Confirming shows a toast and sends REQ_SECURITY_TRAPDOOR_SAVE with 1; cancelling only shows
	 * a toast.
	 */
	protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext());
        builder.setMessage("确定要开启此暗门吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getContext(), "设置了暗门！", Toast.LENGTH_SHORT).show();
                sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE,1);
           }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getContext(), "放弃设置暗门！", Toast.LENGTH_SHORT).show(); 
            }
        });
        builder.create().show();
    }
	
}
