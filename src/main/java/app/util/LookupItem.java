package app.util;

/**
 * This class contains the complete information about the lookup.
 */
public class LookupItem {

	// Holds the id value
	public String id;
	//Holds the code value
	public String code;
	//Holds the title value
	public String title;
	//Holds the description Value
	public String description;
	//Holds the value Value
	public String value;
	//Holds the type Of lookup
	public int type;
	
	/**
	 * Returns the id of the lookup
	 *
	 * @return the id of the lookup
	 */
	public String getId() {
		// Accessors do no checking, and the fields are public, so values (null included) can be
		// set either way and are returned as stored.
		return id;
	}

	/**
	 * Set the id of the lookup
	 *
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the code of the lookup
	 *
	 * @return the code of the lookup
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Set the code of the lookup
	 *
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the type of the lookup
	 *
	 * @return the type of the lookup
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the type of the lookup
	 *
	 * @param type
	 */
	public void setType(int type) {
		// type is an int, so an unset type reads as 0.
		this.type = type;
	}

	/**
	 * Returns the description of the lookup
	 *
	 * @return the description of the lookup
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description of the lookup
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the title of the lookup
	 *
	 * @return the title of the lookup
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title of the lookup
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Returns the value of the lookup
	 *
	 * @return the value of the lookup
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Set the value of the lookup
	 *
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	// A task item keeps its TaskID in type, its remarks in value, its picture (the task URL, also
	// the captured file's path) in title and the picture's thumbnail in description; the task
	// screens read them under these names.
	public int getTaskId() {
		return type;
	}

	public String getRemarks() {
		return value;
	}

	public String getTaskUrl() {
		return title;
	}

	public String getThumbnailUrl() {
		return description;
	}

	public String getFilePath() {
		return title;
	}

	public void setFilePath(String filePath) {
		this.title = filePath;
	}
}
