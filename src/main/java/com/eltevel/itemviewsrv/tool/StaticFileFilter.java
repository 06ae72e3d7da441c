/*
 * A servlet filter that puts a cache header on every response. It answers requests for .properties
 * files with 403 unless Utility.isFromInside accepts the request. Every other request goes down
 * the chain unchanged.
 */
package com.eltevel.itemviewsrv.tool;

import com.eltevel.utils.web.RequestUtil;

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

public class StaticFileFilter implements Filter {
    private static final int SC_FORBIDDEN = 403;

    private static final Logger logger = Logger.getLogger(StaticFileFilter.class);

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        
        try {
            // 10 * 60 = 600 is passed to Utility.setCacheHeader, and a failure here is logged
            // without stopping the request.
            Utility.setCacheHeader(resp, 10 * 60L);
        } catch (Throwable e) {
            logger.error("", e);
        }
        
        // Computed outside the try so that the catch below can still tell whether the request must
        // be refused.
        boolean propertiesRequest = req.getRequestURI() != null && req.getRequestURI().endsWith(".properties");
        try {
            if( propertiesRequest ){
                if(logger.isInfoEnabled()){
                    logger.info( "properties request:" + req.getRequestURI() + " ,client IP:" + RequestUtil.getIP(req));
                }
                
                if(!Utility.isFromInside(req)){
                    // Returning after sendError keeps the request out of the chain.
                    resp.sendError( SC_FORBIDDEN ); 
                    return;
                }
            }
        } catch (Throwable e) {
            logger.error("", e);
            // An error while checking a .properties request refuses it instead of letting it
            // through.
            if( propertiesRequest ){
                resp.sendError( SC_FORBIDDEN );
                return;
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
