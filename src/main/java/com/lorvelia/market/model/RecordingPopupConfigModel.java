/*
 * Serializable popup settings: an enabled flag, a title, remarks and a list of content strings.
 */
package com.lorvelia.market.model;

import java.io.Serializable;
import java.util.List;

public class RecordingPopupConfigModel implements Serializable{
    public boolean enabled;
    public List<String> contentList;
    public String title;
    public String remarks;
}
