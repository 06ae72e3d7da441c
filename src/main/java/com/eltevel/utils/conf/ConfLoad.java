/*
 * Caches one Properties object per classpath resource name. getInstance loads the file on first
 * request, and getProperty reads from that instance.
 */
package com.eltevel.utils.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 从classpath加载的配置文件，每个文件一个实例
 */
public class ConfLoad {
	private static final Logger logger = Logger.getLogger(ConfLoad.class);
	private static final Map<String, ConfLoad> INSTANCES = new ConcurrentHashMap<String, ConfLoad>();

	private final Properties props = new Properties();

	private ConfLoad(String name) {
		InputStream in = ConfLoad.class.getClassLoader().getResourceAsStream(name);
		try {
			if (in == null) {
				// A missing or unreadable file is only logged; the instance stays cached with no
				// properties and is not reloaded, so every key reads as null.
				logger.error("config not found in classpath: " + name);
			} else {
				props.load(in);
			}
		} catch (IOException e) {
			logger.error(name, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static ConfLoad getInstance(String name) {
		ConfLoad conf = INSTANCES.get(name);
		if (conf == null) {
			conf = new ConfLoad(name);
			INSTANCES.put(name, conf);
		}
		return conf;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}
}
