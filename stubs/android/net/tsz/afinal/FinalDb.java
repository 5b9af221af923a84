// Stand-in for the afinal library's FinalDb: one SQLite table per model class, fields stored by reflection.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class FinalDb {

	private static SQLiteDatabase openDb;
	private static final Set<String> created = new HashSet<String>();

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath("afinal.db").getPath();
		if (openDb == null || !openDb.isOpen() || !path.equals(openDb.getPath())) {
			openDb = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
			created.clear();
		}
		return new FinalDb(openDb);
	}

	/**
	 * Inserts with replace-on-conflict, so an existing row with the same key is overwritten, and
	 * writes a newly made int row id back into the key field; afinal's save does a plain insert
	 * and leaves the entity's key untouched, since its saveBindId is the call that sets it.
	 */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		Field key = checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				Object v = f.get(entity);
				if (f == key && isInt(f.getType()) && (v == null || ((Number) v).intValue() == 0)) {
					continue;
				}
				put(values, f.getName(), v);
			}
			long rowId = db.insertWithOnConflict(table(clazz), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (key != null && isInt(key.getType()) && values.get(key.getName()) == null && rowId != -1) {
				key.set(entity, (int) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, null, null, null, null);
		try {
			while (c.moveToNext()) {
				java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				T item = ctor.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(item, read(c, i, f.getType()));
					}
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		Field key = checkTable(clazz);
		if (key == null) {
			throw new IllegalStateException("no key field in " + clazz.getName());
		}
		try {
			Object v = key.get(entity);
			if (v == null) {
				db.delete(table(clazz), key.getName() + " IS NULL", null);
			} else {
				db.delete(table(clazz), key.getName() + "=?", new String[] { String.valueOf(v) });
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		checkTable(clazz);
		db.delete(table(clazz), where, null);
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class)) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field keyField(List<Field> fields) {
		for (Field f : fields) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		for (Field f : fields) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		return null;
	}

	private Field checkTable(Class<?> clazz) {
		List<Field> fields = fields(clazz);
		Field key = keyField(fields);
		String name = table(clazz);
		synchronized (created) {
			if (!created.contains(name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
				for (int i = 0; i < fields.size(); i++) {
					Field f = fields.get(i);
					if (i > 0) {
						sql.append(", ");
					}
					sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
					if (f == key) {
						sql.append(isInt(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
					}
				}
				db.execSQL(sql.append(")").toString());
				created.add(name);
			}
		}
		return key;
	}

	private static boolean isInt(Class<?> t) {
		return t == int.class || t == Integer.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Date) {
			values.put(name, ((Date) v).getTime());
		} else if (v instanceof Boolean) {
			values.put(name, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			values.put(name, ((Number) v).intValue());
		} else if (v instanceof Long) {
			values.put(name, (Long) v);
		} else if (v instanceof Double || v instanceof Float) {
			values.put(name, ((Number) v).doubleValue());
		} else {
			values.put(name, v.toString());
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		return c.getString(i);
	}
}
