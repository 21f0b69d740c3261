/*
 * Minimal entity with an assigned Integer id, a name and an age. The protected no-argument
 * constructor lets Hibernate create instances.
 */
package com.af.v4.entity.master;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * 示例实体，DEV环境下由Hibernate在master上建表
 */
@Entity
public class Person {
    @Id
    private Integer id;
    private String name;
    private Integer age;

    protected Person() {
    }

    public Person(Integer id, String name, Integer age) {
        this.id = id;
        this.name = name;
        this.age = age;
    }
}
