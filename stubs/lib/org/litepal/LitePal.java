/*
 * Stand-in for LitePal (org.litepal), which no package registry serves: written from the app's
 * calls. A small ORM on Android's SQLite: initialize(Context) reads assets/litepal.xml
 * (<dbname value>, <version value>, <mapping class> entries) and creates one table per mapped
 * class, named by its simple class name in lower case, with an "id integer primary key
 * autoincrement" column and one column per non-static, non-transient field (lower-cased name) of
 * type int/long/short/float/double/boolean (and boxed), String or Date (stored as epoch millis).
 * An entity field named "id" maps to the id column. Entities need a no-argument constructor.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LitePal {
    private static SQLiteOpenHelper sHelper;

    /**
     * The XML is parsed at once here, and a missing or unreadable assets/litepal.xml throws
     * IllegalStateException at start-up. LitePal's own initialize only keeps the context and reads
     * the file when the database is first used.
     */
    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    if ("dbname".equals(p.getName())) {
                        name = p.getAttributeValue(null, "value");
                    } else if ("version".equals(p.getName())) {
                        version = Integer.parseInt(p.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(p.getName())) {
                        classes.add(p.getAttributeValue(null, "class"));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml: " + e, e);
        }
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), name.endsWith(".db") ? name : name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // This stub does nothing when the version rises: tables are only created, if missing,
            // on open, so a field added to a mapped class gets no column. LitePal instead adds and
            // drops columns and tables to match the mapped classes on a version change.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                for (String cls : classes) {
                    try {
                        createTable(db, Class.forName(cls));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    /** The open database (used by LitePalSupport). */
    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    private static void createTable(SQLiteDatabase db, Class<?> cls) {
        StringBuilder sql = new StringBuilder("create table if not exists " + table(cls) + " (id integer primary key autoincrement");
        for (Field f : fields(cls)) {
            Class<?> t = f.getType();
            String type = t == String.class ? "text" : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "real" : "integer";
            sql.append(", ").append(column(f)).append(' ').append(type);
        }
        db.execSQL(sql.append(')').toString());
    }

    public static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    private static String column(Field f) {
        return f.getName().toLowerCase();
    }

    /** The stored fields of an entity, its "id" field left out. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                boolean supported = t.isPrimitive() && t != char.class && t != byte.class || t == String.class || t == Date.class
                        || t == Integer.class || t == Long.class || t == Short.class || t == Float.class || t == Double.class || t == Boolean.class;
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && supported && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The entity's non-null field values by column. */
    public static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (v instanceof Date) {
                    values.put(column(f), ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    values.put(column(f), (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(column(f), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(column(f), ((Number) v).longValue());
                } else if (v != null) {
                    values.put(column(f), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Sets the entity's "id" field, if it has one, to the row id. */
    public static void setId(Object entity, long id) {
        for (Class<?> c = entity.getClass(); c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        if (t == int.class || t == Integer.class) {
                            f.set(entity, (int) id);
                        } else if (t == long.class || t == Long.class) {
                            f.set(entity, id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }

    static <T> List<T> query(Class<T> cls, String where, String[] args, String order, String limit) {
        String sql = "select * from " + table(cls) + (where == null ? "" : " where " + where)
                + (order == null ? "" : " order by " + order) + (limit == null ? "" : " limit " + limit);
        List<T> list = new ArrayList<>();
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            List<Field> fields = fields(cls);
            while (c.moveToNext()) {
                T entity = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(column(f));
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(entity, c.getString(i));
                    } else if (t == Date.class) {
                        f.set(entity, new Date(c.getLong(i)));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(entity, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(entity, c.getLong(i));
                    } else if (t == short.class || t == Short.class) {
                        f.set(entity, c.getShort(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(entity, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(entity, c.getDouble(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(entity, c.getInt(i) != 0);
                    }
                }
                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                setId(entity, id);
                if (entity instanceof LitePalSupport) {
                    ((LitePalSupport) entity).assignBaseObjId(id);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    static int count(Class<?> cls, String where, String[] args) {
        Cursor c = getDatabase().rawQuery("select count(*) from " + table(cls) + (where == null ? "" : " where " + where), args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** where(clause, args...): the clause may use ? placeholders; column names are case-insensitive. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int count(Class<?> cls) {
        return count(cls, null, null);
    }

    public static <T> T find(Class<T> cls, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(cls);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T entity : collection) {
                if (!entity.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static int update(Class<?> cls, ContentValues values, long id) {
        return getDatabase().update(table(cls), values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int delete(Class<?> cls, long id) {
        return getDatabase().delete(table(cls), "id = ?", new String[]{String.valueOf(id)});
    }
}
