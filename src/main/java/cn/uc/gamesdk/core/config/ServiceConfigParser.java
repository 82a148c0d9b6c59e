/*
 * Loads service_config.json through ResourceConfigLoader.openConfigStream and wraps its text in a
 * ServiceConfig. getServiceConfig loads it on first call and keeps the result.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.service.config.model.ServiceConfig;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析Service配置文件
 * 
 */
public class ServiceConfigParser extends ResourceConfigLoader {
	public static final String serviceConfigFilePath = "ucgamesdk/config/service_config.json";
	public static final String serviceConfigResourcePath = "conf/service_config.json";
	private ServiceConfig serviceConfig = null;
	
	private void loadServiceConfig() {
		InputStream is = null;
		try {
			is = openConfigStream(serviceConfigResourcePath, serviceConfigFilePath);
			String content = IoUtil.readString(is);
			// An IOException leaves serviceConfig null, so the next getServiceConfig call tries to
			// load it again.
			serviceConfig = new ServiceConfig(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return ServiceConfig
	 */
	public ServiceConfig getServiceConfig() {
		if (serviceConfig == null) {
			loadServiceConfig();
		}
		return serviceConfig;
	}
}
