/*
 * Builds the Spring Boot application that the library tests run against, and wires the smoking
 * library in three ways. GET requests under /hello pass the body filter and then SmokingFilter.
 * POST /greet passes only the body filter and is answered by an aspect around the controller
 * method. Outgoing calls made with the RestTemplate bean pass SmokingInterceptor. All three use
 * the same SmokingAOPService, which gets its id services through a factory built from the three
 * SmokingIdService beans.
 */
package example;

import iac.smoking.config.SmokingConfig;
import iac.smoking.filters.SmokingFilter;
import iac.smoking.filters.SmokingRequestBodyFilter;
import iac.smoking.interceptors.SmokingInterceptor;
import iac.smoking.services.SmokingAOPService;
import iac.smoking.services.SmokingIdService;
import iac.smoking.services.SmokingService;
import iac.smoking.services.impl.SmokingAOPServiceImpl;
import iac.smoking.services.impl.SmokingIdServiceFactory;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.SmokingClientUtils;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * The application under test of the library tests, wired as the README's example.
 */
@SpringBootApplication
@Import(SmokingConfig.class)
public class ExampleApplication {

    /**
     * The application's id service: "/hello/ann" gives [hello.ann.json, hello.json], a body "ann" on "/greet" gives
     * [greet_ann.json, greet.json].
     */
    static SmokingIdService idService(String id) {
        return new SmokingIdService() {
            public String getId() {
                return id;
            }

            // A null or empty body falls back to the path-only ids, so a request without a body is
            // looked up by its path alone. A request with a body also has the body text taken into
            // account.
            public List<String> getSmokingId(String method, String path, String queryString, byte[] body) {
                String name = SmokingClientUtils.uriToString(path);
                return body != null && body.length > 0
                        ? SmokingClientUtils.getSmokingIdListByParams("json", name, new String(body))
                        : SmokingClientUtils.getSmokingIdListByPathParams("json", name);
            }
        };
    }

    @Bean
    public SmokingIdService helloIdService() {
        return idService("/hello");
    }

    @Bean
    public SmokingIdService greetIdService() {
        return idService("/greet");
    }

    @Bean
    public SmokingIdService remoteIdService() {
        return idService("/remote");
    }

    @Bean
    public SmokingIdServiceFactory smokingIdServiceFactory(List<SmokingIdService> idServices) {
        return new SmokingIdServiceFactory(idServices);
    }

    @Bean
    public SmokingAOPService smokingAopService(SmokingService smokingService, SmokingIdServiceFactory factory) {
        return new SmokingAOPServiceImpl(smokingService, factory);
    }

    @Bean
    public SmokingRequestBodyFilter smokingRequestBodyFilter() {
        return new SmokingRequestBodyFilter();
    }

    @Bean
    public SmokingFilter smokingFilter(SmokingAOPService smokingAopService) {
        return new SmokingFilter(smokingAopService);
    }

    @Bean
    public FilterRegistrationBean<SmokingRequestBodyFilter> bodyFilterRegistration(SmokingRequestBodyFilter filter) {
        FilterRegistrationBean<SmokingRequestBodyFilter> registration = new FilterRegistrationBean<>(filter);
        registration.addUrlPatterns("/hello/*", "/greet");
        registration.setOrder(1);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<SmokingFilter> smokingFilterRegistration(SmokingFilter filter) {
        FilterRegistrationBean<SmokingFilter> registration = new FilterRegistrationBean<>(filter);
        registration.addUrlPatterns("/hello/*");
        registration.setOrder(2);
        return registration;
    }

    @Bean
    public SmokingInterceptor smokingInterceptor(SmokingAOPService smokingAopService) {
        return new SmokingInterceptor(smokingAopService);
    }

    @Bean
    public RestTemplate restTemplate(SmokingInterceptor smokingInterceptor) {
        // The buffering factory lets a response body be read more than once, so reading it in an
        // interceptor does not use it up before the caller reads it.
        RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
        restTemplate.getInterceptors().add(smokingInterceptor);
        return restTemplate;
    }

    @RestController
    public static class ExampleController {

        @GetMapping("/hello/{name}")
        public ResponseEntity<String> hello(@PathVariable String name) {
            // Answers 202 Accepted rather than 200, so a recorded status can be told apart from a
            // default.
            return ResponseEntity.accepted().body("hello " + name);
        }

        @PostMapping("/greet")
        public String greet(@RequestBody String name) {
            return "greetings " + name;
        }

        @GetMapping("/remote")
        public String remote() {
            return "remote";
        }
    }

    /**
     * Answers greet from its mock, when there is one.
     */
    @Aspect
    @Component
    public static class GreetAspect {

        private final SmokingAOPService smokingAopService;

        public GreetAspect(SmokingAOPService smokingAopService) {
            this.smokingAopService = smokingAopService;
        }

        @Around("execution(* example.ExampleApplication.ExampleController.greet(..))")
        public Object around(ProceedingJoinPoint point) throws Throwable {
            MockDTO mock = smokingAopService.getMockDTO(point);
            // Replaces the controller result with the mock's bytes as a String, but only when a
            // mock is found and is not disabled; otherwise the real method runs. Only the data is
            // used here, not the mock's status.
            return mock != null && !mock.isDisabled() ? new String(mock.getData()) : point.proceed();
        }
    }
}
