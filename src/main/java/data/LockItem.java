/*
 * The name is fixed at construction and only the status can be set again, so an item is unlocked
 * in place inside the editor's lists.
 */
package data;

/**
 * The saved lock state of one picker item: its file name and "lock" or "unlock". Main stores the
 * lists of these in prefs as JSON.
 */
public class LockItem {
	private final String name;
	private String status;

	public LockItem(String name, String status) {
		this.name = name;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
