package vj.viewer.applet.ui.listener;

/**
 * Interface used to listen for new data
 * */
public interface DataListener {

	/**
	 * Informs the listener that new data is available
	 */
	void NewData(int table);
	
}
