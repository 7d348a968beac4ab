/*
 * Mutable holder for a content item's package id, id, Korean and English names, path, URL,
 * ordering values and resource flag, with getSettingName choosing which name to show from the
 * device locale.
 */
package com.norvono.im.ui;

import android.content.Context;

import java.util.Locale;

public class CoontentsItem {
    
    private String pkgId;
    
    private String id;
    
    private String name;
    
    private String name_eng;
    
    private String path;
    
    private boolean isResource;
    
    private int order;
    
    /**
     * Kept as a String, unlike the int order field, and nothing in this class converts between the
     * two.
     */
    private String recentOrder;

	private String url;
    
    public CoontentsItem() {
        
    }
    
    /**
     * Only pkgId and the resource flag are set here; every other field stays null or zero until
     * its setter is called.
     */
    public CoontentsItem(String pkgId,  boolean isResource) {
        this.pkgId = pkgId;
        this.isResource = isResource;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the name_eng field despite the En_name spelling of the accessor pair.
     */
    public String getEn_name() {
        return name_eng;
    }

    public void setEn_name(String name_eng) {
        this.name_eng = name_eng;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isResource() {
        return isResource;
    }

    public void setResource(boolean isResource) {
        this.isResource = isResource;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getRecentOrder() {
        return recentOrder;
    }

    public void setRecentOrder(String recentOrder) {
        this.recentOrder = recentOrder;
    }

    /**
     * For a non-Korean locale, an English name of "" or null falls back to name, so locale "en"
     * with name_eng "" returns name.
     */
    public String getSettingName(Context context) {
    	Locale locale = context.getResources().getConfiguration().locale;
    	// In Korean, name is returned even if it is null, because no English fallback is tried.
    	if (locale.getLanguage().equals("ko")) {
    		return getName();
    	} else if (getEn_name() != null && getEn_name().length() != 0) {
    		return getEn_name();
    	} else {
    		return getName();
    	}
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
