/*
 * Registers a Spring bean that receives each ContextRefreshedEvent, which is raised when an
 * application context finishes initializing or refreshing; the handler does no work.
 */
package cn.elnorix.conf;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class ApplicationStartListener implements ApplicationListener<ContextRefreshedEvent> {

    //实现ApplicationListener接口，重写其onApplicationEvent（）方法
    @Override
    public void onApplicationEvent(ContextRefreshedEvent ev) {
    }
}
