package com.norvono.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;

public class GeneralUtil extends Activity
{
    //Member Variables
    private Context m_context           = null;
    public String   m_strPreferenceFileName = null;

    public static boolean   mStartTimeValidCheck = false;
    public static long mStartTime = 0;
    public static long mEndTime = 0;

    // 필요한 생성자

    public GeneralUtil()
    {
    }

    public GeneralUtil(Context contextParam)
    {
        m_context = contextParam;
    }

    public GeneralUtil(Context contextParam, String strPrefernceFileNameParam)
    {
        this(contextParam);
        this.m_strPreferenceFileName = new String(strPrefernceFileNameParam);
    }

    //
    //SharedPreference Method
    //

    public FuncParamString getStringFromPreference(String strKey)
    //Desription     : Preference에서 String Type Value를 읽어들이기 위한 함수
    //Parameter     :
    //     strKey   : Preference에서 가져오고자 하는 Key값
    //Return Type     : FuncParamString
    //     nRetVal  : 요청에 대한 성공여부 판정값
    //     strRetVal : 읽어들인 Value
    {
        FuncParamString objRet = new FuncParamString();

        if((m_strPreferenceFileName != null) && (m_context != null))
        {
            SharedPreferences pref = m_context.getSharedPreferences(m_strPreferenceFileName, 0); // 2번째 Property는 0이 Private 이다..
            String strGetValue = pref.getString(strKey, "");        // Default Value는 빈 String

            objRet.setstrRetVal(strGetValue);
        }
        else
        {
            objRet.setnRetVal(1);       // Error Occurred.
            objRet.setstrRetVal("");    // Error Occurred.
        }
        return objRet;
    }

    public int setStringToPreference(String strKey, String strSetValue)
    //Desription     : Preference에 String Type Value를 저장하기 위한 함수
    //Parameter     :
    //     strKey   : Preference에서 저장하고자 하는 Key값
    //     strSetValue : Preference에서 저장하고자 하는 String Type Value
    //Return Type     : int
    {
        int nRet = 0;

        if((m_strPreferenceFileName != null) && (m_context != null))
        {
            SharedPreferences pref = m_context.getSharedPreferences(m_strPreferenceFileName, 0);    // 2번째 Property는 0이 Private 이다..
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(strKey, strSetValue);
            editor.commit(); // MUST
        }
        else
        {
            nRet = 1;       // Error Occurred.
        }

        return nRet;
    }
    
    public static void setStartTime() {
    	mStartTimeValidCheck = true;
    	mStartTime = System.currentTimeMillis();
    	Log.e("setStartTime()-", Long.toString(mStartTime));
    }

    public static void setEndTime() {
    	mEndTime = System.currentTimeMillis();
    	Log.e("setEndTime()-", Long.toString(mEndTime));
    }

    public static void printElapsedTime() {
    	long result = mEndTime - mStartTime;
    	
    	if (mStartTimeValidCheck) {
    		Log.e("printElapsedTime()-mStartTimeValidCheck-", "true");
    		Log.e("printElapsedTime()-Milli-", Long.toString(result));
    		Log.e("printElapsedTime()-Second-", Long.toString(result/1000));
    		Log.e("printElapsedTime()-Minute-", Long.toString(result/1000/60));
    	} else {
    		Log.e("printElapsedTime()-mStartTimeValidCheck-", "false");
    		Log.e("printElapsedTime()-", "mStartTime NOT Execute");
    	}
    }
    
    public void vibrator(){
    	if(m_context != null) {
    		Vibrator vibe = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);

    		vibe.vibrate(50);
    	}
    }
}
