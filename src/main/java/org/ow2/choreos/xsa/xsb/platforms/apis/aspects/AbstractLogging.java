package org.ow2.choreos.xsa.xsb.platforms.apis.aspects;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives each platform its own logger, named after the platform and kept under its id, as soon as
 * the platform is made.
 */
@Aspect
public abstract class AbstractLogging {

	protected ConcurrentHashMap<Integer, Logger> loggers = new ConcurrentHashMap<Integer, Logger>();

	@AfterReturning("execution(Platform.new(..)) && this(platform)")
	public void afterNewPlatform(Platform platform) {
		this.loggers.put(platform.getIdPlatform(),
				LoggerFactory.getLogger(platform.getName()));
	}
}
