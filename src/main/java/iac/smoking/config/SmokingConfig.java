/*
 * Wires the application together. It builds the message source, the zip, HTML and format services
 * and the DAO as beans, then feeds them into the mock service and into a servlet mapped under
 * /smoking. The format factory receives the format services as a list. The choice of DAO depends
 * on whether a configured path exists on disk.
 */
package iac.smoking.config;

import iac.smoking.daos.SmokingDAO;
import iac.smoking.daos.impl.SmokingDAODefault;
import iac.smoking.daos.impl.SmokingDAOFile;
import iac.smoking.services.SmokingFormatService;
import iac.smoking.services.SmokingHtmlService;
import iac.smoking.services.SmokingService;
import iac.smoking.services.SmokingZipService;
import iac.smoking.services.impl.SmokingFormatServiceFactory;
import iac.smoking.services.impl.SmokingFormatServiceJSON;
import iac.smoking.services.impl.SmokingFormatServiceXML;
import iac.smoking.services.impl.SmokingHtmlServiceVelocity;
import iac.smoking.services.impl.SmokingServiceImpl;
import iac.smoking.services.impl.SmokingZipServiceImpl;
import iac.smoking.servlets.SmokingServlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Configuracion del sistema
 */
@Configuration
public class SmokingConfig implements WebMvcConfigurer {
    
    /**
     * Log
     */
    private final static Logger LOG = LoggerFactory.getLogger(SmokingConfig.class);    

    /**
     * Registra los controladores de mvc
     * 
     * @param registry ViewControllerRegistry
     */
    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // A request for the root path is answered with a redirect to the Swagger UI page instead
        // of a view.
        registry.addViewController("/").setViewName("redirect:/swagger-ui/");
    }
    
    /**
     * Generación de beans
     * 
     */
    // MessageSource
    @Bean(value = "smokingMessageSource")
    public MessageSource smokingMessageSource() {
        LOG.info("Creating smokingMessageSource...");
        ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
        // The basename classpath:smoking resolves to smoking.properties and its locale variants,
        // for example smoking_es.properties, on the classpath.
        messageSource.setBasename("classpath:smoking");
        // The display name of ISO_8859_1 is "ISO-8859-1", so the bundle files are read as Latin-1,
        // not UTF-8.
        messageSource.setDefaultEncoding(StandardCharsets.ISO_8859_1.displayName());
        return messageSource;
    }
    
    // SmokingZipService
    @Bean(value = "smokingZipService")
    public SmokingZipService smokingzipService() {
        LOG.info("Creating smokingZipService...");
        return new SmokingZipServiceImpl();
    }
    
    // SmokingHtmlService
    @Bean(value = "smokingHtmlService")
    public SmokingHtmlService smokingHtmlService() {
        LOG.info("Creating smokingHtmlService...");                
        return new SmokingHtmlServiceVelocity();
    }
    
    // SmokingFormatServiceJSON
    @Bean(value = "smokingFormatServiceJSON")
    public SmokingFormatService smokingFormatServiceJSON() {
        LOG.info("Creating smokingFormatServiceJSON...");                        
        return new SmokingFormatServiceJSON();
    }
    
    // SmokingFormatServiceXML
    @Bean(value = "smokingFormatServiceXML")
    public SmokingFormatService smokingFormatServiceXML() {
        LOG.info("Creating smokingFormatServiceXML...");                        
        return new SmokingFormatServiceXML();
    }
    
    // SmokingFormatServiceFactory
    @Bean
    public SmokingFormatServiceFactory formatServiceFactory(List<SmokingFormatService> list) {
        // Spring fills the list with every SmokingFormatService bean in the context, which here
        // includes the JSON and XML beans above.
        LOG.info("Creating formatServiceFactory...");                
        return new SmokingFormatServiceFactory(list);
    }    
    
    // SmokingDAO
    @Bean
    public SmokingDAO smokingDAO(@Value("${iac.smoking.dao.path:#{null}}") String dir) {        
        // The SpEL default #{null} means an unset iac.smoking.dao.path property reaches this
        // method as null instead of failing startup.
        LOG.debug("dir:{}", dir);
        SmokingDAO dao = null;
        // isNotBlank rejects null, empty and whitespace-only paths. Only existence is then
        // checked, so a path to a plain file also selects SmokingDAOFile.
        if (StringUtils.isNotBlank(dir)) {
            File file = new File(dir);

            if (file.exists()) {
                LOG.info("Creating SmokingDAOFile...");
                dao = new SmokingDAOFile(dir);
            }
        }
        
        // Evitamos retornar null
        if (null == dao) {
            // Reached when the path is unset, blank or absent on disk. For example, a configured
            // "/tmp/mocks" that does not exist yields SmokingDAODefault.
            LOG.info("Creating SmokingDefault...");
            dao = new SmokingDAODefault();
        }
        
        return dao;
    }
    
    // SmokingService
    @Bean
    public SmokingService smokingService(@Qualifier("smokingMessageSource") MessageSource messageSource, SmokingDAO smokingDAO, SmokingZipService zipService) {
        LOG.info("Creating SmokingService...");
        // The Qualifier picks smokingMessageSource by bean name, so no other MessageSource is
        // injected here. The DAO is whichever implementation smokingDAO chose.
        return new SmokingServiceImpl(messageSource, smokingDAO, zipService);
    }    
    
    // SmokingServlet
    @Bean
    public ServletRegistrationBean<SmokingServlet> servletRegistrationBean(SmokingFormatServiceFactory formatServiceFactory, SmokingService smokingService, SmokingHtmlService htmlService) {
        LOG.info("Registering SmokingServlet...");
        return new ServletRegistrationBean(new SmokingServlet(formatServiceFactory, smokingService, htmlService), "/smoking/*");
    }       
}
