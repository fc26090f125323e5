/*
 * Configures Springfox Swagger 2 documentation. A single Docket named smokingApi covers only
 * request handlers in iac.smoking.controllers and carries the title, description and version built
 * by apiInfo. The version comes from the iac.smoking.version property, with a default when the
 * property is unset.
 */
package iac.smoking.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * Configuracion de la documentación
 */
@Configuration
public class SmokingSwaggerConfig {

    /**
     * Log
     */
    private final static Logger LOG = LoggerFactory.getLogger(SmokingSwaggerConfig.class);    

    /**
     * version
     */
    @Value("${iac.smoking.version:0.0.6}")
    private String version;
    
    /**
     * Bean
     */
    @Bean("smokingApi")
    public Docket api() {
        LOG.info("Inicializando Swagger2...");
        // Handlers outside iac.smoking.controllers, such as the servlet registered under /smoking,
        // are left out of this documentation group.
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("smokingApi")
                .select()
                .apis(RequestHandlerSelectors.basePackage("iac.smoking.controllers"))
                .build()
                .apiInfo(apiInfo());
    }

    /**
     * Retorna ApiInfo
     */
    private ApiInfo apiInfo() {
        // The version field is injected before bean methods run, so here it holds either the
        // property value or its default.
        return new ApiInfoBuilder()
                .title("Smoking")
                .description("Smoking")
                .termsOfServiceUrl("http://www.mockvendor.example")
                .license("support@mockvendor.example")
                .licenseUrl("http://www.mockvendor.example")
                .version(version)
                .build();
    }
}
