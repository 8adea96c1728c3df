/*
 * Holds resource ids for a custom notification layout and its icon, text and progress views, read
 * by Downloader and LauncherUpdater; each stays -1 until setResource.
 */
package kr.co.ixsaro.hybrid;

public class Notify {
	int id_status_text = -1 ;
    int id_status_progress = -1;
    int id_status_icon = -1;
    int id_layout = -1;
    
    int notify_id = 40;
    public Notify(int id) {
    	notify_id = id;
    }
    
    public void setResource(int layout,int icon,int text, int progress ){
    	id_status_text = text;
    	id_status_progress = progress;
    	id_status_icon = icon;
    	id_layout = layout;
	}
}
