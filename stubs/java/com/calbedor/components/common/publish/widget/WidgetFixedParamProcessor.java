// Stand-in for the host's WidgetFixedParamProcessor: a plain stand-in that logs what it was asked.
package com.calbedor.components.common.publish.widget;

import org.apache.log4j.Logger;

public class WidgetFixedParamProcessor {

	private static Logger logger = Logger.getLogger(WidgetFixedParamProcessor.class);

	public WidgetFixedParamProcessor() {
	}

	public void addFixedParamToWidget(Widget oWidget) {
		logger.info("给资源块【" + (oWidget == null ? null : String.valueOf(oWidget.getId())) + "】添加固有变量");
	}
}
