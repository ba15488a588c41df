/*
 * Stands in for the platform's native Lua binding: the LuaJava 1.1-style LuaState that the app calls, handing
 * on to luaj-jse 3.0.1 (Lua 5.2). It keeps the C API's meanings: a value stack per call (a Java function called
 * from Lua sees its Lua arguments at 1..n, negative indexes count from the top), LUA_REGISTRYINDEX with
 * Lref/LunRef, pcall's return code, error() as a raised Lua error, userdata for Java objects, and getCPtrPeer
 * as the id that LuaStateFactory.getExistingState takes. Plus the platform's additions: DbgCall,
 * PushJavaObjectAndRuntimeMethods, setRootName, SetRootLayout and NewCanvas.
 */
package com.lanrilix.dxengine;

import android.util.Log;

import com.lanrilix.dxplatform.engine.DXJavaFunction;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXRuntimeMethodCallable;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class LuaState {
	public static final int LUA_REGISTRYINDEX = -10000;
	public static final int LUA_TNONE = -1;
	public static final int LUA_TNIL = 0;
	public static final int LUA_TNUMBER = 3;
	public static final int LUA_TFUNCTION = 6;
	public static final int LUA_GCCOLLECT = 2;
	public static final int LUA_ERRRUN = 2;
	public static final int LUA_REFNIL = -1;

	private static final String TAG = "DX_LUA";
	/** Class id of DXLayout's runtime methods: the root layout handed to a canvas. */
	private static final int ROOT_LAYOUT_CLASS = 5;

	private interface Body {
		int Run() throws LuaException;
	}

	private final int m_id;
	private Globals m_globals;
	private LuaTable m_registry = new LuaTable();
	private ArrayList<LuaValue> m_stack = new ArrayList<>();
	private int m_lastRef = 0;
	private final ArrayDeque<Integer> m_freeRefs = new ArrayDeque<>();
	private final HashMap<Integer, LuaTable> m_runtimeMetatables = new HashMap<>();
	private Object m_rootLayout;

	LuaState(int id) {
		m_id = id;
		m_globals = JsePlatform.debugGlobals();
		// debug.stack() logs where the script is (the controls call it before they raise an error).
		m_globals.get("debug").set("stack", new ZeroArgFunction() {
			@Override
			public LuaValue call() {
				Log.d(TAG, m_globals.debuglib.traceback(1));
				return NONE;
			}
		});
	}

	/** A Java body called from Lua: it gets its own stack holding the Lua arguments and returns its top n values. */
	private final class JavaCall extends VarArgFunction {
		private final Body m_body;

		JavaCall(Body body) {
			m_body = body;
		}

		@Override
		public Varargs invoke(Varargs args) {
			ArrayList<LuaValue> caller = m_stack;
			m_stack = new ArrayList<>();
			for (int i = 1; i <= args.narg(); i++) {
				m_stack.add(args.arg(i));
			}
			try {
				int n = m_body.Run();
				int top = m_stack.size();
				return LuaValue.varargsOf(m_stack.subList(Math.max(0, top - n), top).toArray(new LuaValue[0]));
			} catch (LuaException e) {
				throw new LuaError(e.getMessage());
			} finally {
				m_stack = caller;
			}
		}
	}

	// ---- stack access ----

	private int Abs(int idx) {
		return (idx < 0 && idx > LUA_REGISTRYINDEX) ? m_stack.size() + idx + 1 : idx;
	}

	private LuaValue Get(int idx) {
		if (idx == LUA_REGISTRYINDEX) {
			return m_registry;
		}
		int i = Abs(idx);
		return (i >= 1 && i <= m_stack.size()) ? m_stack.get(i - 1) : LuaValue.NIL;
	}

	void push(LuaValue v) {
		m_stack.add(v);
	}

	private LuaValue Pop() {
		return m_stack.remove(m_stack.size() - 1);
	}

	private Varargs PopArgs(int n) {
		int top = m_stack.size();
		LuaValue[] args = m_stack.subList(top - n, top).toArray(new LuaValue[0]);
		setTop(top - n);
		return LuaValue.varargsOf(args);
	}

	private void PushResults(Varargs r, int nResults) {
		int n = nResults < 0 ? r.narg() : nResults;
		for (int i = 1; i <= n; i++) {
			push(r.arg(i));
		}
	}

	public int getTop() {
		return m_stack.size();
	}

	public void setTop(int idx) {
		int n = idx < 0 ? m_stack.size() + idx + 1 : idx;
		while (m_stack.size() > n) {
			Pop();
		}
		while (m_stack.size() < n) {
			push(LuaValue.NIL);
		}
	}

	public void pop(int n) {
		setTop(-n - 1);
	}

	public void pushValue(int idx) {
		push(Get(idx));
	}

	public void insert(int idx) {
		int i = Abs(idx);
		m_stack.add(i - 1, Pop());
	}

	public void remove(int idx) {
		m_stack.remove(Abs(idx) - 1);
	}

	// ---- pushes ----

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void newTable() {
		push(new LuaTable());
	}

	/** A Java object as userdata whose public methods scripts call by reflection (obj:method(...)). */
	public void pushJavaObject(Object obj) {
		push(CoerceJavaToLua.coerce(obj));
	}

	public void pushJavaFunction(DXJavaFunction f) {
		push(new JavaCall(f::execute));
	}

	/**
	 * Pushes obj as userdata whose methods, called obj:name(...) from Lua, reach obj.OnScriptCall(nArgs, id)
	 * with self and the arguments on the stack; the id is the one DXLuaEngine's table for classId gives name.
	 */
	public void PushJavaObjectAndRuntimeMethods(Object obj, int classId) {
		push(new LuaUserdata(obj, RuntimeMetatable(classId)));
	}

	private LuaTable RuntimeMetatable(final int classId) {
		LuaTable meta = m_runtimeMetatables.get(classId);
		if (meta == null) {
			final LuaTable methods = new LuaTable();
			meta = new LuaTable();
			meta.set(LuaValue.INDEX, new TwoArgFunction() {
				@Override
				public LuaValue call(LuaValue self, LuaValue key) {
					LuaValue method = methods.rawget(key);
					if (method.isnil()) {
						final int id = DXLuaEngine.GetMethodId(classId, key.tojstring());
						if (id < 0) {
							return NIL;
						}
						method = new JavaCall(() -> ((DXRuntimeMethodCallable) getObjectFromUserdata(1)).OnScriptCall(getTop(), id));
						methods.rawset(key, method);
					}
					return method;
				}
			});
			m_runtimeMetatables.put(classId, meta);
		}
		return meta;
	}

	// ---- reads ----

	public int type(int idx) {
		int i = Abs(idx);
		if (idx != LUA_REGISTRYINDEX && (i < 1 || i > m_stack.size())) {
			return LUA_TNONE;
		}
		return Get(idx).type();
	}

	public boolean isNil(int idx) {
		return type(idx) == LUA_TNIL;
	}

	public boolean isTable(int idx) {
		return Get(idx).istable();
	}

	public boolean isFunction(int idx) {
		return Get(idx).isfunction();
	}

	public boolean isNumber(int idx) {
		return Get(idx).isnumber();
	}

	public boolean isObject(int idx) {
		return Get(idx).isuserdata();
	}

	public double toNumber(int idx) {
		LuaValue v = Get(idx);
		return v.isnumber() ? v.todouble() : 0;
	}

	public int toInteger(int idx) {
		return (int) toNumber(idx);
	}

	public boolean toBoolean(int idx) {
		return Get(idx).toboolean();
	}

	public String toString(int idx) {
		LuaValue v = Get(idx);
		return v.isstring() ? v.tojstring() : null;
	}

	public int objLen(int idx) {
		return Get(idx).rawlen();
	}

	public Object getObjectFromUserdata(int idx) throws LuaException {
		LuaValue v = Get(idx);
		if (!v.isuserdata()) {
			throw new LuaException("Index is not a java object");
		}
		return v.touserdata();
	}

	/** Booleans, strings and numbers as Java values, userdata as its object, tables and functions as LuaObject. */
	public Object toJavaObject(int idx) throws LuaException {
		LuaValue v = Get(idx);
		switch (v.type()) {
			case LuaValue.TNIL:
				return null;
			case LuaValue.TBOOLEAN:
				return v.toboolean();
			case LuaValue.TNUMBER:
				return v.todouble();
			case LuaValue.TSTRING:
				return v.tojstring();
			case LuaValue.TUSERDATA:
				return v.touserdata();
			default:
				return new LuaObject(this, v);
		}
	}

	public LuaObject getLuaObject(int idx) {
		return new LuaObject(this, Get(idx));
	}

	// ---- tables ----

	public void getGlobal(String name) {
		push(m_globals.get(name));
	}

	public void setGlobal(String name) {
		m_globals.set(name, Pop());
	}

	public void getField(int idx, String k) {
		push(Get(idx).get(k));
	}

	public void setField(int idx, String k) {
		LuaValue t = Get(idx);
		t.set(k, Pop());
	}

	public void rawGetI(int idx, int n) {
		push(Get(idx).rawget(n));
	}

	/** lua_next: pops a key and pushes the next key and value (returns 1), or pushes nothing at the end (0). */
	public int next(int idx) {
		LuaValue t = Get(idx);
		Varargs n = t.next(Pop());
		if (n.arg1().isnil()) {
			return 0;
		}
		push(n.arg1());
		push(n.arg(2));
		return 1;
	}

	/** luaL_ref: pops the top value into table t and returns its new integer key (LUA_REFNIL for nil). */
	public int Lref(int t) {
		LuaValue v = Pop();
		if (v.isnil()) {
			return LUA_REFNIL;
		}
		int ref = m_freeRefs.isEmpty() ? ++m_lastRef : m_freeRefs.pop();
		Get(t).rawset(ref, v);
		return ref;
	}

	public void LunRef(int t, int ref) {
		if (ref >= 0) {
			Get(t).rawset(ref, LuaValue.NIL);
			m_freeRefs.push(ref);
		}
	}

	// ---- calls ----

	private static LuaValue ErrorObject(RuntimeException e) {
		return e instanceof LuaError ? ((LuaError) e).getMessageObject() : LuaValue.valueOf(e.toString());
	}

	/** Calls the function below the nArgs arguments; a Lua error goes on up to the enclosing protected call. */
	public void call(int nArgs, int nResults) {
		Varargs args = PopArgs(nArgs);
		PushResults(Pop().invoke(args), nResults);
	}

	/** Protected call: 0 and the results, or LUA_ERRRUN and the error message. */
	public int pcall(int nArgs, int nResults, int errFunc) {
		Varargs args = PopArgs(nArgs);
		LuaValue f = Pop();
		try {
			PushResults(f.invoke(args), nResults);
			return 0;
		} catch (RuntimeException e) {
			push(ErrorObject(e));
			return LUA_ERRRUN;
		}
	}

	/** Protected call that logs a Lua error with its traceback and leaves nResults nils in place of the results. */
	public void DbgCall(int nArgs, int nResults) {
		if (pcall(nArgs, nResults, 0) != 0) {
			Log.e(TAG, Pop().tojstring());
			PushResults(LuaValue.NONE, nResults);
		}
	}

	/** lua_error: raises the value on top as a Lua error. */
	public int error() {
		throw new LuaError(Pop());
	}

	public int gc(int what, int data) {
		if (what == LUA_GCCOLLECT) {
			System.gc();
		}
		return 0;
	}

	public long getCPtrPeer() {
		return m_id;
	}

	public void close() {
		LuaStateFactory.removeLuaState(m_id);
		m_stack.clear();
		m_globals = null;
		m_registry = null;
	}

	// ---- the platform's root canvas ----

	/** The root canvas is kept in the global of this name: _G[DX_ROOTCANVAS_STORE] = name. */
	public void setRootName(String name) {
		m_globals.set(DXLuaEngine.DX_ROOTCANVAS_STORE, name);
	}

	/** The layout that the next canvas gets as its root (DXFrame). */
	public void SetRootLayout(Object layout) {
		m_rootLayout = layout;
	}

	/**
	 * Stack: name, flag -> canvas (also the body of UI.newCanvas). Loads module name with require; the module
	 * is a function that is called with (root layout, flag) and returns the canvas table, which becomes the root
	 * canvas: it is stored in the global that _G[DX_ROOTCANVAS_STORE] names (set to name when it names none).
	 */
	public void NewCanvas() {
		LuaValue flag = Pop();
		LuaValue name = Pop();
		LuaValue create = m_globals.get("require").call(name);
		LuaValue root = LuaValue.NIL;
		if (m_rootLayout != null) {
			root = new LuaUserdata(m_rootLayout, RuntimeMetatable(ROOT_LAYOUT_CLASS));
		}
		LuaValue canvas = create.call(root, flag);
		LuaValue store = LuaValue.valueOf(DXLuaEngine.DX_ROOTCANVAS_STORE);
		if (m_globals.get(store).optjstring("").isEmpty()) {
			m_globals.set(store, name);
		}
		m_globals.set(m_globals.get(store), canvas);
		push(canvas);
	}
}
