/*
 * Reads two settings from the Spring environment: the run environment type and the map configured
 * under app.values.
 */
package com.af.v4.system.common.liuli.utils;

import com.af.v4.system.common.core.enums.EnvType;
import org.json.JSONObject;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 应用环境工具
 */
@Component
public class ApplicationUtils {
    private final Environment environment;

    public ApplicationUtils(Environment environment) {
        this.environment = environment;
    }

    /**
     * 运行环境类型（app.env-type），未配置时为PROD
     */
    public EnvType getEnvType() {
        // The property text is converted to the enum constant, so DEV gives DEV; a missing
        // property gives PROD.
        return environment.getProperty("app.env-type", EnvType.class, EnvType.PROD);
    }

    /**
     * 环境变量（app.values下的配置）
     */
    public JSONObject getValues() {
        // Binder gathers the nested keys under app.values into a map. If there are none, the bind
        // result is empty and a new empty JSONObject is returned instead of null.
        return Binder.get(environment).bind("app.values", Bindable.mapOf(String.class, Object.class))
                .map(JSONObject::new).orElseGet(JSONObject::new);
    }
}
