// Stand-in for the host's TemplateMgr: the templates of a publish folder (rows of WCMTEMPLATE
// whose FOLDERID is the folder's id) and their saving.
package com.calbedor.components.common.publish.domain.template;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.common.publish.persistent.element.IPublishFolder;
import com.calbedor.components.common.publish.persistent.template.Template;
import com.calbedor.components.common.publish.persistent.template.Templates;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

public class TemplateMgr {

	public Templates getManagedTemplates(IPublishFolder oFolder, int nType, WCMFilter oUnused, boolean bUnused)
			throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "FOLDERID=?", "");
		oFilter.addSearchValues(Integer.valueOf(oFolder.getId()));
		return Templates.openWCMObjs(null, oFilter);
	}

	public void save(Template oTemplate, User oUser, boolean bUnused, int nUnused) throws WCMException {
		oTemplate.save(oUser);
	}
}
