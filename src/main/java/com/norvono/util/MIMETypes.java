/*
 * Maps file extensions to MIME type strings and back, using two static tables filled once when the
 * class loads. Lookups are exact HashMap gets, so they are case-sensitive and include the leading
 * dot, and an unknown key returns null. The reverse table does not mirror the forward one: several
 * extensions share one type, and each type converts back to a single extension.
 */
package com.norvono.util;

import java.util.HashMap;

public class MIMETypes{
    /**
     * Keys are lowercase extensions with the dot, apart from the extra ".AVI" entry.
     */
    static HashMap<String, String> mapExt2MIME;
    /**
     * Holds one extension per type; when a type is put twice, the later put wins.
     */
    static HashMap<String, String> mapMIME2Ext;

    static {
        // Initialze Map Below
        mapExt2MIME = new HashMap<String, String>();

        // Image Types
        mapExt2MIME.put(".bmp", "image/bmp");
        mapExt2MIME.put(".jpg", "image/jpeg");
        // Both spellings map to image/jpeg, and the reverse table returns ".jpg".
        mapExt2MIME.put(".jpeg", "image/jpeg");        
        mapExt2MIME.put(".png", "image/png");
        mapExt2MIME.put(".gif", "image/gif");

        // Sound Types
        mapExt2MIME.put(".aac", "audio/AAC");
        mapExt2MIME.put(".ma1", "Yamaha_MA1");
        mapExt2MIME.put(".ma2", "Yamaha_MA2");
        mapExt2MIME.put(".ma3", "Yamaha_MA3");
        mapExt2MIME.put(".ma4", "Yamaha_MA4");
        mapExt2MIME.put(".ma5", "Yamaha_MA5");
        mapExt2MIME.put(".ma6", "Yamaha_MA6");
        mapExt2MIME.put(".ma7", "Yamaha_MA7");
        mapExt2MIME.put(".mid", "audio/MIDI");
        mapExt2MIME.put(".midi", "audio/MIDI");        
        mapExt2MIME.put(".mp3", "audio/MP3");
        mapExt2MIME.put(".qcp", "IS733");
        mapExt2MIME.put(".skm", "audio/SKTM");
        mapExt2MIME.put(".smaf", "Yamaha_SMAF");
        mapExt2MIME.put(".smf", "Yamaha_SMAF");
        mapExt2MIME.put(".wav", "audio/WAVE");
        mapExt2MIME.put(".mmf", "Yamaha_SMAF");

        // Video Types
        mapExt2MIME.put(".mpeg4", "video/MPEG4");
        mapExt2MIME.put(".mpg", "video/MPEG4");
        // ".mp4" and ".avi" are filed under video/3gpp, so converting back yields ".3gp", not the
        // extension that was looked up.
        mapExt2MIME.put(".mp4", "video/3gpp");
        mapExt2MIME.put(".avi", "video/3gpp");
        // A separate uppercase key is needed because lookups do not fold case; ".Avi" or ".JPG"
        // still return null.
        mapExt2MIME.put(".AVI", "video/3gpp");
        mapExt2MIME.put(".3g2", "video/3gpp2");
        mapExt2MIME.put(".3gp", "video/3gpp");

        // Doc Types
        mapExt2MIME.put(".htm", "text/html");
        mapExt2MIME.put(".html", "text/html");
        mapExt2MIME.put(".txt", "text/plain");
        mapExt2MIME.put(".xml", "text/xml");
        mapExt2MIME.put(".doc", "office/doc");
        mapExt2MIME.put(".xls", "office/xls");
        mapExt2MIME.put(".ppt", "office/ppt");
        mapExt2MIME.put(".pdf", "office/pdf");

        // Etc.
        mapExt2MIME.put(".vcf", "text/x-vcard");
        mapExt2MIME.put(".eml", "eml");
        mapExt2MIME.put(".vcs", "vcs");
        mapExt2MIME.put(".ics", "ics");
      
        mapMIME2Ext = new HashMap<String, String>();
        //이미지
        mapMIME2Ext.put("image/bmp", ".bmp");
        mapMIME2Ext.put("image/jpeg", ".jpg");
        mapMIME2Ext.put("image/png", ".png");
        mapMIME2Ext.put("image/gif", ".gif");
        
        //콘텍트
        mapMIME2Ext.put("text/x-vcard", ".vcf");
        
        
        //오디오
        mapMIME2Ext.put("audio/AAC", ".aac");
        mapMIME2Ext.put("Yamaha_MA1", ".ma1");
        mapMIME2Ext.put("Yamaha_MA2", ".ma2");
        mapMIME2Ext.put("Yamaha_MA3", ".ma3");
        mapMIME2Ext.put("Yamaha_MA4", ".ma4");
        mapMIME2Ext.put("Yamaha_MA5", ".ma5");
        mapMIME2Ext.put("Yamaha_MA6", ".ma6");
        mapMIME2Ext.put("Yamaha_MA7", ".ma7");
        // Both ".mid" and ".midi" map to this type, and the reverse gives ".mid".
        mapMIME2Ext.put("audio/MIDI", ".mid");
        mapMIME2Ext.put("audio/MP3", ".mp3");
        mapMIME2Ext.put("IS733", ".qcp");
        mapMIME2Ext.put("audio/SKTM", ".skm");
        mapMIME2Ext.put("Yamaha_SMAF", ".smaf");
        mapMIME2Ext.put("audio/WAVE", ".wav");
        // Overwrites the ".smaf" value put just above for the same type, so that type converts
        // back to ".mmf".
        mapMIME2Ext.put("Yamaha_SMAF", ".mmf");
        
        //비디오
        mapMIME2Ext.put("video/MPEG4", ".mpeg4");
        mapMIME2Ext.put("video/3gpp2", ".3g2");
        mapMIME2Ext.put("video/3gpp", ".3gp");
        
        //문서
        mapMIME2Ext.put("text/html", ".htm");
        mapMIME2Ext.put("text/plain", ".txt");
        mapMIME2Ext.put("text/xml", ".xml");
        mapMIME2Ext.put("office/doc", ".doc");
        mapMIME2Ext.put("office/xls", ".xls");
        mapMIME2Ext.put("office/ppt", ".ppt");
        mapMIME2Ext.put("office/pdf", ".pdf");
        
        
        //기타
        mapMIME2Ext.put("eml", ".eml");
        mapMIME2Ext.put("vcs", ".vcs");
        mapMIME2Ext.put("ics", ".ics");
        
       
    }


    /**
     * Expects the dot to be included: "jpg" returns null, while ".jpg" returns "image/jpeg".
     */
    public static String getMIMETypeByFileExt(String strExt){
        return mapExt2MIME.get(strExt);
    }


    public static String getMIMETypeByFileName(String strFileName)
    {
        // Takes the text from the last dot, so "a.tar.gz" gives ".gz" and ".png" alone gives
        // ".png". A name without a dot gives null, and a null name throws NullPointerException.
        int nDotIndex = strFileName.lastIndexOf(".");
        // No extension when the name has no dot
        String strExt = nDotIndex >= 0 ? strFileName.substring(nDotIndex) : null;

        if(strExt != null)
        {
            return getMIMETypeByFileExt(strExt);
        }
        else
        {
            return null;
        }
    }
    
    public static String getFileExtByMIMEType(String strType){
        return mapMIME2Ext.get(strType);
    }
}
