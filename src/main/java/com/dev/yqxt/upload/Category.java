/*
 * Abstract named, identified node whose subclasses must supply adding, removing, counting and
 * index-based lookup of child Category objects.
 */
package com.dev.yqxt.upload;

/**
 * 实体抽象类
 *
 */
public abstract class Category {
    String name;
    String id;

    public abstract void add(Category category);
    public abstract void del(Category category);
    public abstract int getCount();
    public abstract Category get(int i);

    public Category() {}
    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
}
