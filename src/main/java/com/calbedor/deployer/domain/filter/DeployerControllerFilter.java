/*
 * Blocks the web application while an upgrade deployment is unfinished. For each request, doFilter
 * first asks DeployCompletedInfoMgr whether module "WCM" is completed; if so, it passes the
 * request on untouched. Otherwise it lets through only requests whose context-relative path starts
 * with a configured directory, or whose last path segment equals a configured file name, and
 * redirects the rest to a configured page. init must run first, since it fills the two exclusion
 * arrays and the redirect page from the filter's init parameters notAccessFilterPath,
 * notAccessFilterJsp and accessRedictPage.
 */
package com.calbedor.deployer.domain.filter;

import com.calbedor.deployer.domain.IDeployCompletedInfoMgr;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Title: 控制页的过滤器
 * Description: 部署未完成时，不在放行列表中的请求跳转到指定页面
 * </pre>
 */
public class DeployerControllerFilter implements Filter 
{
	private static Logger logger = Logger.getLogger(DeployerControllerFilter.class);

	//不被过滤的文件列表
	private String[] aExcludeFiles; 
	//不被过滤的文件夹列表
	private String[] aExcludeDirs;
	//过滤后的跳转页面
	private String		sRedictPageValue			= null; 
	//不被处理的文件类型列表
	private String		sFilterParameter			= "notAccessFilterJsp";

	//不被处理的文件夹列表
	private String		sFilterparameterWithDir  	= "notAccessFilterPath";

	//跳转页参数的key值
	private String		sRedictPage					= "accessRedictPage";

	/**
	 * Nothing to release; the filter holds only configuration arrays and strings.
	 */
	public void destroy() 
	{
	}

	public void doFilter(ServletRequest request,
			ServletResponse response, FilterChain chain) throws IOException,
			ServletException 
	{
		HttpServletRequest oHttpReq = (HttpServletRequest)request;
		HttpServletResponse oHttpRes = (HttpServletResponse)response;

		//如果不需要处理，则直接跳过
		IDeployCompletedInfoMgr oCompletedInfoMgr = new DeployCompletedInfoMgr();
		try
		{
			boolean bCompleted = oCompletedInfoMgr.isCompleted("WCM");
			if(bCompleted)
			{
				chain.doFilter(request, response);//放行，不过灌器了
				return;
			}
		}
		catch(CMyException ce)
		{
			// A failed check is only logged; the request then falls through to the exclusion rules
			// below instead of being passed on.
			logger.error("判断升级后是否部署完成的过程中出现异常！",ce);
		}


		String sRequesURI =  oHttpReq.getRequestURI();
		String sContextPath = oHttpReq.getContextPath();
		sContextPath = CMyString.showNull(sContextPath, "/wcm");
		// The relative path is cut after the context path plus its trailing slash. For example,
		// context "/wcm" and URI "/wcm/pages/deploy/a.html" give "pages/deploy/a.html", which is
		// what the directory prefixes are matched against.
		sContextPath = CMyString.setStrEndWith(sContextPath, '/');
		
		//如果是相对路径的话，除去contextPath
		String sRelativeURI = sRequesURI.substring(Math.min(sContextPath.length(), sRequesURI.length()));
	
		
		//定位文件名称的起始位置
		int nLastIndex = sRequesURI.lastIndexOf("/"); 

		String sFileName = "";

		//最后的应该是"/",而不应该发生这种情况发生
		if(sRequesURI.length() < nLastIndex+1)
		{
			oHttpRes.sendRedirect(sContextPath+this.sRedictPageValue);// 跳转到
			return;
		}
		else
		{
			// The file name is everything after the last slash, such as "a.html". A URI ending in
			// "/" gives an empty name, which bArrIncludeStr treats as a match, so such requests
			// pass.
			sFileName = sRequesURI.substring(nLastIndex+1);
		}
		//只有属于不被过滤的文件和文件路经的才放行
		if(!this.isExcludeDirs(this.aExcludeDirs, sRelativeURI) && !this.bArrIncludeStr(this.aExcludeFiles,sFileName))
		{
			oHttpRes.sendRedirect(sContextPath+this.sRedictPageValue);// 跳转到
			return;
		}
		else
		{
			chain.doFilter(request, response);//放行
		}

	}

	public void init(FilterConfig oConfig) throws ServletException 
	{
		//获得文件目录（格式为：对于/wcm/pages/deploy/pages/test2/test2Add.html可为/wcm/pages/deploy/
		String sFilterPathName = oConfig.getInitParameter(this.sFilterparameterWithDir);
		if(CMyString.isEmpty(sFilterPathName))
		{
			this.aExcludeDirs = null;
		}
		else
		{
			// Entries are split on commas without trimming, so a space after a comma becomes part
			// of the next prefix.
			this.aExcludeDirs = sFilterPathName.split(",");
		}
		//获得跳转页的初始路径
		this.sRedictPageValue = oConfig.getInitParameter(this.sRedictPage);
		//获得文件类型初始路径
		String sFilterFiles = oConfig.getInitParameter(this.sFilterParameter);
		// A missing or empty file list leaves the array null. bArrIncludeStr then returns true for
		// any name, so every request passes while the deployment is unfinished.
		this.aExcludeFiles = CMyString.isEmpty(sFilterFiles) ? null : sFilterFiles.split(",");
	}
	
	/**
	 * 是否在不被过滤的目录列表中,即：是以数组元素的开头
	 * @param arrStrDirs
	 * 			不被过滤的目录列表
	 * 
	 * @param sPath 
	 * 			请求路经
	 * @return true：是
	 * 			false：不是
	 */
	private boolean isExcludeDirs(String[] arrStrDirs,String sPath)
	{
		if((arrStrDirs == null) || (arrStrDirs.length <= 0))
		{
			return false;
		}
		if(CMyString.isEmpty(sPath))
		{
			// An empty relative path, as for a request to the context root itself, counts as
			// excluded and is let through.
			return true;
		}
		
		int nArraySize = arrStrDirs.length;
		
		//逐个比较
		for(int i=0; i<nArraySize; i++)
		{
			if(sPath.startsWith(arrStrDirs[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 字符串数组中是否包含字符串
	 * @param arrList
	 * @param sElement
	 * @return true :包含
	 * 		   false:不包含
	 */
	private boolean bArrIncludeStr(String[] arrList,String sElement)
	{
		if((arrList == null ) || CMyString.isEmpty(sElement))
		{
			return true;
		}
		int nArrSize = arrList.length;
		
		//逐个比较
		for(int i=0; i<nArrSize; i++)
		{
			if(sElement.equals(arrList[i]))
			{
				return true;
			}
		}
		
		return false;
	}

}
