// Part of the host stand-in.
package io.jmix.bpm;

import io.jmix.businesscalendar.BusinessCalendarConfiguration;
import io.jmix.core.CoreConfiguration;
import io.jmix.ui.ScreenPackages;
import io.jmix.ui.UiConfiguration;
import org.flowable.dmn.api.DmnHistoryService;
import org.flowable.dmn.api.DmnRepositoryService;
import org.flowable.common.engine.impl.interceptor.EngineConfigurationConstants;
import org.flowable.dmn.api.DmnDecisionService;
import org.flowable.dmn.engine.DmnEngineConfiguration;
import org.flowable.dmn.spring.SpringDmnEngineConfiguration;
import org.flowable.dmn.spring.configurator.SpringDmnEngineConfigurator;
import org.flowable.engine.HistoryService;
import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.spring.ProcessEngineFactoryBean;
import org.flowable.spring.SpringProcessEngineConfiguration;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

import javax.sql.DataSource;
import java.util.UUID;

/** The engine part of the host stand-in's configuration: Flowable with its DMN engine (history on) on in-memory H2. */
@Configuration
@ComponentScan("io.jmix.bpm")
@Import({CoreConfiguration.class, BusinessCalendarConfiguration.class, UiConfiguration.class})
public class BpmConfiguration {

    @Bean
    public ScreenPackages bpmStandInScreenPackages() {
        return new ScreenPackages("io.jmix.bpm.screen");
    }

    @Bean
    public DataSource bpmDataSource() {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:bpm-" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        dataSource.setUser("sa");
        return dataSource;
    }

    @Bean
    public PlatformTransactionManager bpmTransactionManager(DataSource bpmDataSource) {
        return new DataSourceTransactionManager(bpmDataSource);
    }

    @Bean
    public SpringProcessEngineConfiguration processEngineConfiguration(DataSource bpmDataSource,
                                                                       PlatformTransactionManager bpmTransactionManager) {
        SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
        configuration.setDataSource(bpmDataSource);
        configuration.setTransactionManager(bpmTransactionManager);
        configuration.setDatabaseSchemaUpdate("true");
        configuration.setAsyncExecutorActivate(false);
        configuration.addConfigurator(new SpringDmnEngineConfigurator()
                .setDmnEngineConfiguration(new SpringDmnEngineConfiguration().setHistoryEnabled(true)));
        return configuration;
    }

    @Bean
    public ProcessEngineFactoryBean processEngine(SpringProcessEngineConfiguration processEngineConfiguration) {
        ProcessEngineFactoryBean factoryBean = new ProcessEngineFactoryBean();
        factoryBean.setProcessEngineConfiguration(processEngineConfiguration);
        return factoryBean;
    }

    @Bean
    public RepositoryService repositoryService(ProcessEngine processEngine) {
        return processEngine.getRepositoryService();
    }

    @Bean
    public RuntimeService runtimeService(ProcessEngine processEngine) {
        return processEngine.getRuntimeService();
    }

    @Bean
    public TaskService taskService(ProcessEngine processEngine) {
        return processEngine.getTaskService();
    }

    @Bean
    public HistoryService historyService(ProcessEngine processEngine) {
        return processEngine.getHistoryService();
    }

    @Bean
    public IdentityService identityService(ProcessEngine processEngine) {
        return processEngine.getIdentityService();
    }

    @Bean
    public ManagementService managementService(ProcessEngine processEngine) {
        return processEngine.getManagementService();
    }

    @Bean
    public DmnEngineConfiguration dmnEngineConfiguration(ProcessEngine processEngine) {
        return (DmnEngineConfiguration) processEngine.getProcessEngineConfiguration().getEngineConfigurations()
                .get(EngineConfigurationConstants.KEY_DMN_ENGINE_CONFIG);
    }

    @Bean
    public DmnRepositoryService dmnRepositoryService(DmnEngineConfiguration dmnEngineConfiguration) {
        return dmnEngineConfiguration.getDmnRepositoryService();
    }

    @Bean
    public DmnDecisionService dmnDecisionService(DmnEngineConfiguration dmnEngineConfiguration) {
        return dmnEngineConfiguration.getDmnDecisionService();
    }

    @Bean
    public DmnHistoryService dmnHistoryService(DmnEngineConfiguration dmnEngineConfiguration) {
        return dmnEngineConfiguration.getDmnHistoryService();
    }
}
