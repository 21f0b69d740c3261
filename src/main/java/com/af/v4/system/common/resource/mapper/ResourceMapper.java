/*
 * Loads a named text resource from the classpath, under a directory and suffix that each subclass
 * fixes. It also reads an optional JSON parameter file with the same base name. The subclass
 * supplies a factory that turns the text and the parameters into its own Resource type.
 */
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.core.exception.ServiceException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * 资源加载：读取类路径下 目录/名称.后缀 的内容，及同名.json中的参数
 */
public abstract class ResourceMapper<T extends ResourceMapper.Resource> {
    private final String path;
    private final String suffix;
    private final BiFunction<String, JSONObject, T> factory;

    protected ResourceMapper(String path, String suffix, BiFunction<String, JSONObject, T> factory) {
        this.path = path;
        this.suffix = suffix;
        this.factory = factory;
    }

    /**
     * For example, SqlMapper with the name userList reads sql/userList.sql and, if present,
     * sql/userList.json.
     */
    public T getResource(String name) {
        ClassPathResource file = new ClassPathResource(path + name + suffix);
        // Only the main file is required; it is checked first so that a missing template fails
        // with ServiceException.
        if (!file.exists()) {
            throw new ServiceException("未找到资源：" + name);
        }
        ClassPathResource json = new ClassPathResource(path + name + ".json");
        // A missing .json gives empty parameters, while a file that is not valid JSON makes the
        // JSONObject constructor throw.
        return factory.apply(read(file), json.exists() ? new JSONObject(read(json)) : new JSONObject());
    }

    /**
     * Reads the whole resource as UTF-8 and rethrows IO failures as unchecked exceptions, so
     * getResource needs no throws clause.
     */
    private static String read(ClassPathResource resource) {
        try {
            return StreamUtils.copyToString(resource.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Holds the resource text and its parsed parameters, as passed to the factory.
     */
    public static class Resource {
        private final String source;
        private final JSONObject jsonParams;

        protected Resource(String source, JSONObject jsonParams) {
            this.source = source;
            this.jsonParams = jsonParams;
        }

        public String getSource() {
            return source;
        }

        public JSONObject getJsonParams() {
            return jsonParams;
        }
    }
}
