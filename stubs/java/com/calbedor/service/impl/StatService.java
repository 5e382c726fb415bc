// Stand-in for the host's StatService: saves stat views with their fields, their relations, and
// lists the views of a stat host.
package com.calbedor.service.impl;

import com.calbedor.components.wcm.stat.StatFieldMap;
import com.calbedor.components.wcm.stat.StatView;
import com.calbedor.components.wcm.stat.StatViews;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

import java.util.List;

public class StatService {

	/**
	 * Saves the view, then each field under the view's id.
	 * 
	 * @return the saved view
	 */
	public StatView saveStatView(StatView oView, List<StatFieldMap> listFields) throws WCMException {
		oView.save();
		for (int i = 0; i < listFields.size(); i++) {
			StatFieldMap oField = listFields.get(i);
			oField.setProperty("STATVIEWID", Integer.valueOf(oView.getId()));
			oField.save();
		}
		return oView;
	}

	/**
	 * Stores the ids of the views that the view includes, such as "12,13".
	 */
	public void setStatViewRelation(int nViewId, String sIncludeViewIds) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "STATVIEWID=?", "");
		oFilter.addSearchValues(Integer.valueOf(nViewId));
		StatView oView = (StatView) StatViews.openWCMObjs(null, oFilter).getAt(0);
		if (oView == null) {
			throw new WCMException("没有找到统计视图[" + nViewId + "]！");
		}
		oView.setProperty("INCLUDEVIEWS", sIncludeViewIds);
		oView.save();
	}

	public StatViews getStatViews(String sHostName, int nViewType, String sOrder) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "STATHOST=? and VIEWTYPE=?", sOrder);
		oFilter.addSearchValues(sHostName);
		oFilter.addSearchValues(Integer.valueOf(nViewType));
		return StatViews.openWCMObjs(null, oFilter);
	}
}
