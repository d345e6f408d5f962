/*
 * Reads the MMS size limit from the customer XML file on the system partition and stores a byte
 * limit through VRSettings. setMmsMaxSizeFromCustomer calls getMmsMaxSize, which returns the text
 * after the first MessageSize start tag, or null. It then maps the few known strings to fixed
 * sizes and picks a carrier-flag default when nothing was read. Any other string keeps the general
 * default.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.Context;

import com.sec.android.app.voicerecorder.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CscCustomerParser {
    
    private static final String TAG = "CscCustomerParser";
    private static final String CSC_PATH = "/system/csc/customer.xml";
    private static final String MMS_MAX_SIZE_TAG = "MessageSize";
    
    public static void setMmsMaxSizeFromCustomer(Context aContext){
        VRLog.V(TAG, "setMmsMaxSizeFromCustomer()");
        String mms_max_size = null;
        // General default, also kept when the file gives a string that matches no known value; for
        // example, "300" stores 302080.
        long lMmsMaxSize = 302080L;
        mms_max_size = getMmsMaxSize();
   
        // Null means the file was missing or unparsable, or had no MessageSize tag. The Feature
        // carrier flags then choose 96256 or 192512, and if neither flag is set, 302080 stays.
        if(mms_max_size == null){
            if(Feature.FLAG_CHECK_KOR_SKT)
                lMmsMaxSize = 96256L;
            else if(Feature.FLAG_CHECK_KOR_LGT)
                lMmsMaxSize = 192512L;
            VRSettings.setMmsMaxSize(aContext,"mms max size is null", lMmsMaxSize);
        }
        else if(mms_max_size.equals("1m")){
            lMmsMaxSize = 1018880L;
            VRSettings.setMmsMaxSize(aContext, mms_max_size, lMmsMaxSize);
        }
        else if(mms_max_size.equals("600")){
            lMmsMaxSize = 609280L;
            VRSettings.setMmsMaxSize(aContext, mms_max_size, lMmsMaxSize);
        }
        else if(mms_max_size.equals("1.2m")){
            lMmsMaxSize = 1223680L;
            VRSettings.setMmsMaxSize(aContext, mms_max_size, lMmsMaxSize);
        }
        else{
            VRLog.V(TAG,"CscCustomerParser cannot catch the mms_max_size : " + mms_max_size);
            // The text read from the file goes into the label passed along with the fallback size.
            VRSettings.setMmsMaxSize(aContext, "cannot catch the mms max size : " + mms_max_size, lMmsMaxSize);
        }     
    } 

    private static String getMmsMaxSize(){
        VRLog.V(TAG,"getMmsMaxSize()");
        String mmsMaxSize = null;
        FileInputStream fis = null;
        try {
            File customerFile = new File(CSC_PATH);
            fis = new FileInputStream(customerFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } 

        if (fis == null) {
            return null;
        }
        
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(fis, "UTF-8"); 

            int eventType = xpp.getEventType();
            // Walks the events until END_DOCUMENT. At the first MessageSize start tag it steps one
            // event forward, takes that event's text and breaks, so later MessageSize tags are
            // never read.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {   
                    if (xpp.getName().equals(MMS_MAX_SIZE_TAG)){
                        VRLog.V(TAG,"CSC_PATH");
                        eventType = xpp.next();
                        mmsMaxSize = xpp.getText();
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            if (fis != null) fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        VRLog.V(TAG,"mmsMaxSize : " + mmsMaxSize);
        return mmsMaxSize;
    }
}
