// Stand-in for the host's PublishElementFactory: makes the publish folder of a site; its data
// path is the DATAPATH column of the site's row.
package com.calbedor.components.common.publish.persistent.element;

import com.calbedor.components.wcm.content.persistent.WebSite;

public class PublishElementFactory {

	public static IPublishFolder makeElementFrom(final WebSite oSite) {
		return new IPublishFolder() {
			public IPublishFolder getFolder() {
				return this;
			}

			public String getDataPath() {
				return oSite.getPropertyAsString("DATAPATH");
			}

			public int getId() {
				return oSite.getId();
			}
		};
	}
}
