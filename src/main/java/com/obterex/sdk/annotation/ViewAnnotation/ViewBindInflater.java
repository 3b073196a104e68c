package com.obterex.sdk.annotation.ViewAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解,注入ACTIVITY 内容的 视图对象
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBindInflater {
	/**
	 * 视图对象的布局名称
	 */
	String layout();
}
