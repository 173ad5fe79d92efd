/*
 * Holds the chosen data source name in a thread-local that is shared by every subclass instance,
 * so each thread routes on its own value. Subclasses implement set(JoinPoint), and
 * setDataSourceName does the selection. For a non-empty method name that MethodTools reports as
 * read-only, every non-empty map value not starting with "RW" becomes a candidate, and
 * chooseDataSource rotates among them with a shared counter. Otherwise the value stored under key
 * "RW_MYSQL" is used. get returns the current thread's name, restore resets it to DEFAULT_SOURCE,
 * and clear removes the thread's entry.
 */
package com.syrera.common.aop.db;

import com.syrera.common.util.MethodTools;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * DataSourceAspectService 统一的多数据源的选择服务抽象类<br>
 *
 */
public abstract class DataSourceAspectService implements DataSourceAspect {

    private static final Logger LOG = LoggerFactory.getLogger(DataSourceAspectService.class);
    
    /**
     * Static, so all subclasses read and write one slot per thread, and a name set in one thread
     * is invisible to others.
     */
    protected static final ThreadLocal<String> local = new ThreadLocal<String>();
    
    /**
     * One counter for all threads and instances, so successive reads anywhere in the process take
     * turns across the candidates.
     */
    private static AtomicInteger roundRobin = new AtomicInteger(0);
    
    @Override
    public void restore(JoinPoint jp) {
        // Stores DEFAULT_SOURCE (null) but keeps the entry, whereas clear() removes it entirely.
        local.set(DEFAULT_SOURCE);
    }

    @Override
    public abstract void set(JoinPoint jp);
    
    @Override
    public String get(){
        return local.get();
    }
    
    @Override
    public void clear(){
        // Removing the entry keeps a name chosen for one task from being seen by a later task that
        // runs on the same pooled thread.
        local.remove();
    }
    
    /**
     * 
     * setDataSourceName 设置数据源名称
     *
     * @param methodNameNoParas 函数名
     * @param sourceMap 数据源Map
     */
    @SuppressWarnings("unchecked")
    protected void setDataSourceName(String methodNameNoParas,Map<Object, Object> sourceMap) {
        if (LOG.isInfoEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("Enter DataSourceAspectService.setDataSourceName");
            LOG.info(sbfEnter.toString());
        }
        if (LOG.isDebugEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("{methodNameNoParas：");
            sbfEnter.append(methodNameNoParas);
            sbfEnter.append(" sourceMap:");
            sbfEnter.append(sourceMap);
            sbfEnter.append("}");
            LOG.debug(sbfEnter.toString());
        }
        //all slave source name arraylist
        CopyOnWriteArrayList<String> sourceNameList = new CopyOnWriteArrayList<String>();
        // Writes, empty method names and read-only methods with no non-"RW" values all leave the
        // list empty and fall back to "RW_MYSQL". If the map has no such key, the thread-local
        // becomes null. Example: for a read-only method, values {"RW_m", "R_s1", "", "R_s2"} give
        // the candidates [R_s1, R_s2].
        if(StringUtils.isNotEmpty(methodNameNoParas) && MethodTools.getInstance().isOnlyRead(methodNameNoParas)){
            Iterator iterator = sourceMap.entrySet().iterator();
            while (iterator.hasNext()) {
               Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>)iterator.next();
               // Every map value must be a String, or this cast throws ClassCastException.
               String entryValue = (String)entry.getValue();
               if(StringUtils.isNotEmpty(entryValue)){
                   // Values beginning with "RW" are excluded from the read candidates, so they are
                   // reached only through the "RW_MYSQL" fallback.
                   if(!entryValue.startsWith("RW")){
                       sourceNameList.add(entryValue);
                   }
               }
            }
        }
        //if all slave source not be set then to choose the master source
        if(sourceNameList.isEmpty()){
            //set RW_MYSQL as mysql master database
            local.set((String)sourceMap.get("RW_MYSQL"));
        }else{
            // The list is non-empty here, so chooseDataSource never reaches its empty-list
            // exception from this caller.
            local.set(chooseDataSource(sourceNameList));
        }
        if (LOG.isDebugEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("{the current datasourcename:");
            sbfEnter.append(local.get());
            sbfEnter.append("}");
            LOG.debug(sbfEnter.toString());
        }

        if (LOG.isInfoEnabled()) {
            StringBuilder sbfEnter = new StringBuilder();
            sbfEnter.append("Exit DataSourceAspectService.setDataSourceName");
            LOG.info(sbfEnter.toString());
        }
    }
    /**
     * 
     * chooseDataSource 选择数据源<br>
     * 在从数据集合中进行轮询选择数据源<br>
     *
     * @param sourceNameList 数据源列表
     * @return 数据源名<br>
     */
    protected String chooseDataSource(CopyOnWriteArrayList<String> sourceNameList){
        int index = -1;
        int sourceSize = sourceNameList.size();
        // An empty list has no index to pick, so the method throws instead of returning a name.
        if(sourceSize <= 0){
            throw new RuntimeException("Cann't connect any mysql servers!");
        }else{
            //use Round-robin algorithm to choose one to do the read action
            int currentValue = this.roundRobin.get();
            // A counter of 0, or one near Integer.MAX_VALUE, is reset to 0 first, so getAndAdd
            // never overflows. Example with 2 sources: the counter starts at 0, is reset and
            // yields index 0, leaving 1. Then 1 gives (1+2)%2=1, and 2 gives (2+2)%2=0. Adding
            // sourceSize before the modulo does not change the result for non-negative values.
            if(currentValue > 0 && currentValue < (Integer.MAX_VALUE - sourceSize)){
                index = (this.roundRobin.getAndAdd(1) + sourceSize)%sourceSize;
            }else{
                this.roundRobin.set(0);
                index = (this.roundRobin.getAndAdd(1) + sourceSize)%sourceSize;
            }
        }
        return sourceNameList.get(index);
    }
}
