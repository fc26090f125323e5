/*
 * Starts the Spring Boot application. main logs the class name and then passes the arguments to
 * SpringApplication, which scans this package and its subpackages for configuration and
 * controllers.
 */
package iac.smoking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SmokingApplication {
    
    /**
     * Log
     */
    private static final Logger LOG = LoggerFactory.getLogger(SmokingApplication.class);    
    
    public static void main(String[] args) {
        LOG.info("Running... {}", SmokingApplication.class.getName());
        SpringApplication.run(SmokingApplication.class, args);
    }
}
