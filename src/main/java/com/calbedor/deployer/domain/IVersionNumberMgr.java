package com.calbedor.deployer.domain;

import com.calbedor.infra.util.CMyException;

/**
 * 获取版本号码
 * 
 * <p>Title: IVersionNumberMgr<／p>
 * <p>Description: 获取版本号码<／p>
 */
public interface IVersionNumberMgr {

    /**
     * 获取升级前系统版本号码
     * 
     * @return 整型的版本号码
     */
    public int getVersionNumBeforeUpgrade() throws CMyException;
}
