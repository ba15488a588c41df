package com.lanrilix.dxplatform.engine;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxengine.LuaStateFactory;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.control.DXAnimationSet;
import com.lanrilix.dxplatform.control.DXButton;
import com.lanrilix.dxplatform.control.DXDragListView;
import com.lanrilix.dxplatform.control.DXHogaChart;
import com.lanrilix.dxplatform.control.DXImage;
import com.lanrilix.dxplatform.control.DXImageView;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.control.DXListView;
import com.lanrilix.dxplatform.control.DXListViewEX;
import com.lanrilix.dxplatform.control.DXListViewNode;
import com.lanrilix.dxplatform.control.DXPaint;
import com.lanrilix.dxplatform.control.DXScriptMethodNames;
import com.lanrilix.dxplatform.control.DXSecureEdit;
import com.lanrilix.dxplatform.control.DXTextView;
import com.lanrilix.dxplatform.control.DXTextViewEx;
import com.lanrilix.dxplatform.control.DXTimePicker;
import com.lanrilix.dxplatform.control.DXToast;
import com.lanrilix.dxplatform.customcontrol.DXDialog;
import com.lanrilix.dxplatform.system.DXRegister;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import io.sigpipe.jbsdiff.Patch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the Lua states the platform runs its scripts in, with every library the scripts call registered, and
 * keeps the script names of the controls' runtime methods.
 */
public class DXLuaEngine {
	public static boolean IS_SINGLETONE_LUA_STATE = false;
	public static boolean DX_LOCAL_PACKAGE = false;
	public static boolean DX_DEBUG_MODE = false;
	public static boolean SHOW_COMMON_LOG = false;
	public static boolean ON_SCRIPT_HOOK = false;
	/** Name of the global that holds the name of the global holding the root canvas table. */
	public static String DX_ROOTCANVAS_STORE = "__DX_ROOTCANVAS";

	/** A function of a library table, like a control's factory static int newX(LuaState). */
	public interface DXScriptFunction {
		int Call(LuaState L) throws LuaException;
	}

	/** The table UI: each control's factory under its script name. */
	public static final LinkedHashMap<String, DXScriptFunction> UI_FUNCTIONS = new LinkedHashMap<>();
	static {
		UI_FUNCTIONS.put("newLayout", DXLayout::newLayout);
		UI_FUNCTIONS.put("newDialog", DXDialog::newDialog);
		UI_FUNCTIONS.put("newButton", DXButton::newButton);
		UI_FUNCTIONS.put("newImageView", DXImageView::newImageView);
		UI_FUNCTIONS.put("newListView", DXListView::newListView);
		UI_FUNCTIONS.put("newTextView", DXTextView::newTextView);
		UI_FUNCTIONS.put("newTextViewEx", DXTextViewEx::newTextViewEx);
		UI_FUNCTIONS.put("newImage", DXImage::newImage);
		UI_FUNCTIONS.put("newListViewEX", DXListViewEX::newListViewEX);
		UI_FUNCTIONS.put("newPaint", DXPaint::newPaint);
		UI_FUNCTIONS.put("newAnimationSet", DXAnimationSet::newAnimationSet);
		UI_FUNCTIONS.put("newSecureEdit", DXSecureEdit::newSecureEdit);
		UI_FUNCTIONS.put("newDragListView", DXDragListView::newDragListView);
		UI_FUNCTIONS.put("newListViewNode", DXListViewNode::newListViewNode);
		UI_FUNCTIONS.put("newHogaChart", DXHogaChart::newHogaChart);
		UI_FUNCTIONS.put("showToast", L -> { DXToast.showToast(L); return 0; });
		UI_FUNCTIONS.put("showToastEx", L -> { DXToast.showToastEx(L); return 0; });
		UI_FUNCTIONS.put("showTimePicker", L -> { new DXTimePicker().showTimePicker(L); return 0; });
		UI_FUNCTIONS.put("newCanvas", L -> { L.NewCanvas(); return 1; });
	}

	/**
	 * Script names of the runtime methods, per class id (the id given to PushJavaObjectAndRuntimeMethods):
	 * obj:name(...) reaches OnScriptCall with the id mapped here. A class's table may be added in parts.
	 */
	protected static final HashMap<Integer, HashMap<String, Integer>> m_methodTables = new HashMap<>();
	static {
		// DXPaint
		AddMethodTable(27,
				new String[] {"setFlags", "setStyle", "setTypeface", "setAlpha", "setShadowLayer", "setColor", "reset", "setStrokeWidth", "setTextFormat"},
				new int[] {260, 261, 262, 263, 264, 266, 267, 268, 269});
		// DXAnimationSet
		AddMethodTable(28,
				new String[] {"setCallback", "setTranslate", "setAlpha", "setRotate"},
				new int[] {341, 270, 271, 272});
		// The other controls
		DXScriptMethodNames.AddTables();
	}

	public static synchronized void AddMethodTable(int classId, String[] names, int[] ids) {
		HashMap<String, Integer> table = m_methodTables.get(classId);
		if (table == null) {
			table = new HashMap<>();
			m_methodTables.put(classId, table);
		}
		for (int i = 0; i < names.length; i++) {
			table.put(names[i], ids[i]);
		}
	}

	/** -1 when the class has no method of that name. */
	public static synchronized int GetMethodId(int classId, String name) {
		HashMap<String, Integer> table = m_methodTables.get(classId);
		Integer id = table == null ? null : table.get(name);
		return id == null ? -1 : id;
	}

	/** DXStaticFunctionManager's functions: group table, script name, id. */
	protected static final String[] STATIC_GROUPS = {"Io", "Io", "sys", "sys", "sys", "Os", "Os", "Os", "dxf", "dxf"};
	protected static final String[] STATIC_NAMES = {"createNetEngine", "destroyNetEngine", "getSysPath", "getNet", "getIP",
			"getOSVersion", "getOSType", "exit", "fileDownload", "fileDownFinish"};
	protected static final int[] STATIC_IDS = {
			DXStaticFunctionManager.DXS_IO_CREATENETENGINE, DXStaticFunctionManager.DXS_IO_DESTROYNETENGINE,
			DXStaticFunctionManager.DXS_SYS_GETSYSPATH, DXStaticFunctionManager.DXS_SYS_GETNET, DXStaticFunctionManager.DXS_SYS_GETIP,
			DXStaticFunctionManager.DXS_OS_GETOSVERSION, DXStaticFunctionManager.DXS_OS_GETOSTYPE, DXStaticFunctionManager.DXS_OS_EXIT,
			DXStaticFunctionManager.DXS_DXF_FILEDOWNLOAD, DXStaticFunctionManager.DXS_DXF_FILEDOWNFINISH};

	protected static DXLuaEngine m_instance = null;
	protected LuaState m_luaState = null;

	public static DXLuaEngine GetInstance() {
		if (m_instance == null) {
			m_instance = new DXLuaEngine();
		}
		return m_instance;
	}

	/**
	 * A new state with the standard libraries, package.path on the unpacked script folder, and the tables UI,
	 * dxFrame, reg, Io, sys, Os and dxf.
	 */
	public LuaState GetNewState() {
		final LuaState L = LuaStateFactory.newLuaState();

		L.getGlobal("package");
		L.pushString(GetApplicationFilePath() + "/dxf/?.lua");
		L.setField(-2, "path");
		L.pop(1);
		// No root canvas yet: the frame's calls find none until a canvas is made.
		L.pushString("");
		L.setGlobal(DX_ROOTCANVAS_STORE);

		ArrayList<DXJavaFunction> functions = new ArrayList<>();
		for (Map.Entry<String, DXScriptFunction> entry : UI_FUNCTIONS.entrySet()) {
			functions.add(NewFunction(L, entry.getKey(), entry.getValue()));
		}
		PushStaticFunctionAtClass(L, "UI", functions);

		new DXFrameController().PushStaticFunctions(L);
		DXRegister.GetInstance().PushStaticFunctions(L);

		for (int i = 0; i < STATIC_IDS.length; i++) {
			final int id = STATIC_IDS[i];
			functions = new ArrayList<>();
			functions.add(NewFunction(L, STATIC_NAMES[i], state -> {
				int top = state.getTop();
				DXStaticFunctionManager.GetInstance().CallFunction((int) state.getCPtrPeer(), top, id);
				return state.getTop() - top;
			}));
			PushStaticFunctionAtClass(L, STATIC_GROUPS[i], functions);
		}

		functions = new ArrayList<>();
		functions.add(NewFunction(L, "getFileKey", state -> {
			state.pushString(GetFileKey(new File(state.toString(1))));
			return 1;
		}));
		functions.add(NewFunction(L, "getFileCheckKey", state -> {
			File file = new File(state.toString(1));
			state.pushBoolean(file.isFile() && GetFileKey(file).equals(state.toString(2)));
			return 1;
		}));
		functions.add(NewFunction(L, "deCompressFile", state -> {
			state.pushBoolean(DeCompressFile(state.toString(1), state.toString(2)));
			return 1;
		}));
		functions.add(NewFunction(L, "bsPatch", state -> {
			state.pushBoolean(BsPatch(state.toString(1), state.toString(2), state.toString(3)));
			return 1;
		}));
		// The master list is read as plain text: "" tells the downloader to take the file's bytes as they are.
		functions.add(NewFunction(L, "readMACDecodingData", state -> {
			state.pushString("");
			return 1;
		}));
		PushStaticFunctionAtClass(L, "dxf", functions);

		m_luaState = L;
		return L;
	}

	/** Drops the state made last (already closed by its owner) and the secrets kept for it. */
	public void ReleaseLuaState() {
		if (m_luaState != null) {
			DXCipherKeyStore.ReleaseCipherKeyStore(m_luaState.getCPtrPeer());
			m_luaState = null;
		}
	}

	protected static DXJavaFunction NewFunction(LuaState L, String name, final DXScriptFunction function) {
		return new DXJavaFunction(L, name) {
			@Override
			public int execute() throws LuaException {
				return function.Call(L);
			}
		};
	}

	/** Puts the functions into the global table cls (made when missing), each under its name. */
	public static void PushStaticFunctionAtClass(LuaState L, String cls, ArrayList<DXJavaFunction> functions) {
		L.getGlobal(cls);
		if (!L.isTable(-1)) {
			L.pop(1);
			L.newTable();
			L.pushValue(-1);
			L.setGlobal(cls);
		}
		for (DXJavaFunction function : functions) {
			L.pushJavaFunction(function);
			L.setField(-2, function.GetName());
		}
		L.pop(1);
	}

	/** t[key] of the table at idx as an int (0 when it is not a number). */
	public static int GetIntField(LuaState L, int idx, String key) {
		L.getField(idx, key);
		int value = L.toInteger(-1);
		L.pop(1);
		return value;
	}

	/** The app's files folder; the script package is unpacked into its dxf/ folder. */
	public static String GetApplicationFilePath() {
		return ObserverManager.getObserverRoot().getApplicationContext().getFilesDir().getAbsolutePath();
	}

	public static String GetApplicationUserPath() {
		return GetApplicationFilePath() + "/";
	}

	/** The key of a script file: the MD5 of its bytes in lower-case hex. */
	protected static String GetFileKey(File file) throws LuaException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] digest = MessageDigest.getInstance("MD5").digest(IOUtils.toByteArray(in));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new LuaException(e.toString());
		}
	}

	protected static boolean DeCompressFile(String bz2File, String outFile) {
		try (InputStream fileIn = new FileInputStream(bz2File);
			 InputStream in = new BZip2CompressorInputStream(fileIn);
			 OutputStream out = new FileOutputStream(outFile)) {
			IOUtils.copy(in, out);
			return true;
		} catch (IOException e) {
			LogLanrilix.LogException(e);
			return false;
		}
	}

	protected static boolean BsPatch(String oldFile, String newFile, String diffFile) {
		try (InputStream oldIn = new FileInputStream(oldFile);
			 InputStream diffIn = new FileInputStream(diffFile);
			 OutputStream out = new FileOutputStream(newFile)) {
			Patch.patch(IOUtils.toByteArray(oldIn), IOUtils.toByteArray(diffIn), out);
			return true;
		} catch (Exception e) {
			LogLanrilix.LogException(e);
			return false;
		}
	}
}
