// Stand-in for the host's IPublishFolder: a folder that is published (here a site), with the
// data path of its files.
package com.calbedor.components.common.publish.persistent.element;

public interface IPublishFolder {

	public IPublishFolder getFolder();

	public String getDataPath();

	public int getId();
}
