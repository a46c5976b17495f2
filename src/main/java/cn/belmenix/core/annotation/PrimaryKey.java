/*
 * Runtime field annotation that TableInfo reads by reflection to choose the primary key column and
 * whether SQLite assigns it.
 */
package cn.belmenix.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记实体类的主键字段。autoIncrement 为 true 时主键由数据库生成，插入后写回实体。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	boolean autoIncrement() default false;
}
