/*
 * Lists the two run environments; ApplicationUtils reads one from configuration and defaults to
 * PROD.
 */
package com.af.v4.system.common.core.enums;

/**
 * 运行环境类型
 */
public enum EnvType {
    DEV,
    PROD
}
