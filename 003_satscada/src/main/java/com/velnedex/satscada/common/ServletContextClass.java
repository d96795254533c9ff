/*
 * On web application startup, looks up the JNDI DataSource for the application database and keeps
 * it in a static field that other code reads; shutdown does nothing.
 */
package com.velnedex.satscada.common;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;

public class ServletContextClass implements ServletContextListener {
	
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * It is public and static so any class can get connections. It is assigned only in
	 * contextInitialized and is null before that.
	 */
	public static DataSource dataSource;
	
	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		logger.trace("servlet context listener");
		try {
			Context context = new InitialContext();
			// If the lookup fails, dataSource stays null and the failure is logged as an error.
			dataSource = (DataSource) context.lookup("java:comp/env/jdbc/satscada");  
		} catch (NamingException e) {
			logger.error("context listener error", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
	}

}
