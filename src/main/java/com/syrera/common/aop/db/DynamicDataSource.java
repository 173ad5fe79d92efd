/*
 * Routes each connection request to a target chosen by name. The routing key is whatever the
 * injected DataSourceAspect holds for the calling thread. AbstractRoutingDataSource maps that key
 * to one of its configured target data sources when a connection is opened.
 */
package com.syrera.common.aop.db;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 
 * DynamicDataSource  多数据源的轮询查询<br>
 *
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicDataSource.class);
    private DataSourceAspect dataSourceEntry;

    @Override
    protected Object determineCurrentLookupKey() {
        if (LOG.isDebugEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("{dataSourceEntry.get() ：");
            sbfEnter.append(dataSourceEntry.get());
            sbfEnter.append("}");
            LOG.debug(sbfEnter.toString());
        }
        // A null key, as left by restore, makes AbstractRoutingDataSource use its default target.
        return dataSourceEntry.get();
    }

  //标准setter注入
    @Resource
    public void setDataSourceEntry(DataSourceAspect dataSourceEntry) {
        if (LOG.isDebugEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("{dataSourceEntry.get() ：");
            sbfEnter.append(dataSourceEntry.get());
            sbfEnter.append("}");
            LOG.debug(sbfEnter.toString());
        }
        this.dataSourceEntry = dataSourceEntry;
    }


    public DynamicDataSource() {
        super();
    }

    @Override
    public void afterPropertiesSet() {
        // The superclass resolves the configured target and default data sources here, so they
        // must be set before this runs.
        super.afterPropertiesSet();
    }
}
