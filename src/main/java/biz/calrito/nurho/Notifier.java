/*
 * Passes a given object to the registered observers through Observable's notification.
 */
package biz.calrito.nurho;

import java.util.Observable;

public class Notifier extends Observable {

	public void notifyDone(Object obj) {
		// Observable's notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(obj);
	}
}
