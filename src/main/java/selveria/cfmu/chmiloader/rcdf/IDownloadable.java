package selveria.cfmu.chmiloader.rcdf;

import java.util.Date;

/**
 * Definition of a set of methods common to entities and parts that can be downloaded
 * @see TEntityElement
 * @see TPartElement
 */
public interface IDownloadable {

	/**
	 * @return full path of files associated with this object
	 * relative to release top level folder.
	 */
	public String getName();

	/**
	 * @return CRC-32 computed on the concatenation of all files associated with this object
	 */
	public long getCrc32();

	/**
	 * @return total size of all files associated with this object
	 */
	public long getSize();

	/**
	 * @return earliest date from which files associated with this object shall be downloaded
	 */
	public Date getEarliest();

	/**
	 * @return latest date until which files associated with this object shall be downloaded
	 */
	public Date getLatest();

	/**
	 * @return release associated with these objects
	 */
	public String getRelease();

	/**
	 * @return name of entity containing part, if any
	 */
	public String getEntityName();

	/**
	 * @return free form text information associated with this object
	 */
	public String getInfo();

}
