/*
 * Adds fixed parameters to each non-null widget returned by Widgets.openWCMObjs and saves each
 * one. No run status is recorded, so every call repeats the work for all widgets it loads.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.components.common.publish.widget.Widget;
import com.calbedor.components.common.publish.widget.WidgetFixedParamProcessor;
import com.calbedor.components.common.publish.widget.Widgets;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.util.CMyException;

import java.util.Map;

/**
 * 添加资源块固有变量
 *
 */
public class WidgetFixedParamAddHandler extends BaseDeployerHandler {

	
	@Override
	public void execute(Map deployerMap) throws CMyException{
		Widgets widgets = Widgets.openWCMObjs(null,null);
		
		WidgetFixedParamProcessor processor = new WidgetFixedParamProcessor();
		for(int i=0,len=widgets.size(); i<len; i++){
			Widget widget = (Widget) widgets.getAt(i);
			if(widget==null){
				continue;
			}
			processor.addFixedParamToWidget(widget);
			// Each widget is saved right after it is processed, so an exception midway leaves the
			// earlier widgets already saved.
			widget.save();
		}
	}
	
	@Override
	public String getDesc(){
		return "添加资源块固有变量";
	}
}
