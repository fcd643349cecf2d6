/*
 * Wraps one app-private SharedPreferences file in typed preference objects, each bound to a key
 * and a default. The public fields are built at construction and hold no values themselves; every
 * getValue reads the file and every setValue writes it with a synchronous commit, so PreUtils
 * instances over the same file in one process see each other's writes. Being inner classes, the
 * preference types all reach the outer mGlobalPreferences. clearData wipes the file, after which
 * every getter returns its default.
 */
package com.ralvivex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreUtils {

	/**
	 * Name of the preferences file; changing it leaves every stored value behind, since all
	 * preferences read only from this file.
	 */
	private static final String SHARED_PREFERENCES_NAME="com.ralvivex.app";
	/**
	 * Assigned only in the constructor; the preference objects dereference it on every read and
	 * write, never when they are created.
	 */
	private SharedPreferences mGlobalPreferences;


	/**
	 * 服务器session
	 */
	public StringPreference sessionKey = new StringPreference("sessionKey", null);
	
    // 用户纬度
	public  StringPreference lat = new   StringPreference("lat", null);
	
   // 用户经度
	
	public  StringPreference lng = new   StringPreference("lng", null);
	
	// 速度
	public  StringPreference speed = new   StringPreference("speed", null);
	
	// 海拔
	public  StringPreference altitude = new   StringPreference("altitude", null);
	
	// 用户定位地址
    public  StringPreference locAddr = new   StringPreference("locAddr", null);

    
    /**
     *  注册页面
     */
    // 上一次短信验证获取时间
  
    public  LongPreference lastMsgCodeTime = new   LongPreference("lastMsgCodeTime", 0);
    // 上一次语音验证获取时间
  
    public  LongPreference lastVoiceCodeTime = new   LongPreference("lastVoiceCodeTime", 0);
    
    
    /**
     * 进入引导页
     */
    public BooleanPreference firstEnter = new BooleanPreference("firstEnter", true);
    
    /**
     * 首次开锁，之后就不再显示
     */
    public BooleanPreference firstUseBike = new BooleanPreference("firstUseBike", true);
    
 
    
    /**
     * 屏幕状态 true 亮屏状态，false 灰屏状态
     */
    public BooleanPreference screenIsOn = new BooleanPreference("screenIsOn", false);

    
    public BooleanPreference bgUpFlag = new BooleanPreference("bgUpFlag", false);
    
    /**
     * 订单号
     */
    public StringPreference orderSeq = new StringPreference("orderSeq", "");
    
    /**
     * 订单每小时的钱数
     */
    public StringPreference hoursPrice = new StringPreference("hoursPrice", "30");
    
     /**
     * 当前单车号
     */
    public StringPreference bicycleSeq = new StringPreference("bicycleSeq", "");
    
    
 /**
     * 当前应用状态
     */
    public StringPreference currentAppId = new StringPreference("currentAppId", "");
    
    /**
     * 上传状态 false 终止上传状态，true 上传状态
     */
    public BooleanPreference isUping = new BooleanPreference("isUping", false);
    
    /**
     * 当前登录单车id
     */
	public StringPreference lockSeq = new StringPreference("lockSeq","");
	
	/**
     * 骑行时间
     */
	public StringPreference rideTime = new StringPreference("rideTime","");
	
	/**
     * 热量
     */
	public StringPreference calorie = new StringPreference("calorie","");
	
	/**
     * 当前纬度
     */
	public StringPreference lastLat = new StringPreference("lastLat","");
	
	 /**
     * 当前经度
     */
	public StringPreference lastLng = new StringPreference("lastLng","");
	
	
	 /**
     * 当前速度
     */
	public StringPreference currentSpeed = new StringPreference("currentSpeed","");
	
	 /**
     * 公里数
     */
	public StringPreference rideDistance = new StringPreference("rideDistance","");
	
	 /**
     * 当前密码随机数
     */
	public StringPreference password = new StringPreference("password","");
	
	/*
	 * 蓝牙name
	 */
	public StringPreference bluetoothName = new StringPreference("bluetoothName","");
	
	   /**
     * 当前锁的秘钥
     */
	public StringPreference lockToken = new StringPreference("lockToken","");
	
	/*
	 * 百度推送channelID
	 */
	public StringPreference channelId = new StringPreference("channelId","");
	
	/*
	 * As8首次接单
	 */
	public BooleanPreference firstOrder = new BooleanPreference("firstOrder",true);
	
	
	// 构造函数
	public PreUtils(Context context) {
		// Field initializers above run before this assignment, which works because each preference
		// object looks up mGlobalPreferences lazily; MODE_PRIVATE limits the file to this app.
		mGlobalPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public void clearData() {
		// Removes every key in the file, including keys written through the dynamic preferences;
		// commit blocks until written and its boolean result is discarded here.
		mGlobalPreferences.edit().clear().commit();

	}

	/**
	 * Base of all typed preferences: stores the key and default and leaves storage to subclasses;
	 * neither can change after construction because no setter exists.
	 */
	public abstract class CommonPreference<T> {

		private final String id;
		private T defaultValue;

		public CommonPreference(String id, T defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		/**
		 * Gets the current value.
		 * 
		 * @return Returns the value of this Preference.
		 */
		public abstract T getValue();

		/**
		 * Sets a new value for this Preference.
		 * 
		 * @param val
		 *            The new value of this Preference.
		 * @return {@code true} if the value was successfully set.
		 */
		public abstract boolean setValue(T val);

		/**
		 * Returns this Preference's default value.
		 * 
		 * @return Returns the default value of this Preference.
		 */
		protected T getDefaultValue() {
			return defaultValue;
		}

		public String getId() {
			return id;
		}

		/**
		 * Sets the current value to this Preference's default value.
		 */
		public void resetToDefault() {
			// Persists the default rather than removing the key; for a null String default such as
			// sessionKey, putString with null removes the key instead.
			setValue(getDefaultValue());
		}

	}

	/**
	 * Usable with a fixed key, or keyless through the no-argument constructor plus the key-taking
	 * overloads, which let one object reach any string key.
	 */
	public class StringDynamicPreference extends CommonPreference<String> {
		public StringDynamicPreference() {
			super(null, null);
		}
		public StringDynamicPreference(String id, String defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public String getValue() {
			return mGlobalPreferences.getString(getId(), getDefaultValue());
		}

		@Override
		public boolean setValue(String val) {
			return mGlobalPreferences.edit().putString(getId(), val).commit();
		}
		
		/**
		 * Writes under the given key, ignoring this object's id.
		 */
		public boolean setValue(String key,String val) {
			return mGlobalPreferences.edit().putString(key, val).commit();
		}
		
		/**
		 * Unlike getValue(), an absent key reads as the empty string, not the stored default.
		 */
		public String getValue(String key) {
			return mGlobalPreferences.getString(key, "");
		}
		
		
		
	}

	/**
	 * Fixed-key string preference; the default comes back while the key is absent, so hoursPrice
	 * reads "30" until first set.
	 */
	public class StringPreference extends CommonPreference<String> {

		public StringPreference(String id, String defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public String getValue() {
			return mGlobalPreferences.getString(getId(), getDefaultValue());
		}

		@Override
		public boolean setValue(String val) {
			// commit returns false if the disk write fails; a null val removes the key.
			return mGlobalPreferences.edit().putString(getId(), val).commit();
		}
	}

	public class BooleanPreference extends CommonPreference<Boolean> {

		/**
		 * Private, yet the outer class's field initializers can call it because Java lets an
		 * enclosing class reach private members of its nested classes.
		 */
		private BooleanPreference(String id, boolean defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Boolean getValue() {
			// The Boolean default is unboxed for getBoolean, so firstEnter reads true on a fresh
			// install.
			return mGlobalPreferences.getBoolean(getId(), getDefaultValue());
		}

		@Override
		public boolean setValue(Boolean val) {
			// val must be non-null, since putBoolean takes a primitive boolean.
			return mGlobalPreferences.edit().putBoolean(getId(), val).commit();
		}
	}

	public class LongPreference extends CommonPreference<Long> {

		private LongPreference(String id, long defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Long getValue() {
			// An absent key such as lastMsgCodeTime reads as its default of 0.
			return mGlobalPreferences.getLong(getId(), getDefaultValue());
		}

		@Override
		public boolean setValue(Long val) {
			return mGlobalPreferences.edit().putLong(getId(), val).commit();
		}
	}



	
	
	/**
	 * Int counterpart of StringDynamicPreference; the key-taking overloads ignore this object's
	 * id.
	 */
	public class IntDynamicPreference extends CommonPreference<Integer>{


		
		public IntDynamicPreference() {
			super(null, null);
		}
		
		private IntDynamicPreference(String id, int defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Integer getValue() {
			return mGlobalPreferences.getInt(getId(),getDefaultValue());
		}

		@Override
		public boolean setValue(Integer val) {
			return mGlobalPreferences.edit().putInt(getId(),val).commit();
		
		}
		
		public boolean setValue(String key,int val) {
			return mGlobalPreferences.edit().putInt(key, val).commit();
		}
		
		/**
		 * An absent key reads as 0 here, regardless of any default passed at construction.
		 */
		public int getValue(String key) {
			return mGlobalPreferences.getInt(key, 0);
		}
		
	}

	/**
	 * Fixed-key int preference whose default is boxed at construction and unboxed on each read.
	 */
	public class IntPreference extends CommonPreference<Integer> {

		private IntPreference(String id, int defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Integer getValue() {
			return mGlobalPreferences.getInt(getId(), getDefaultValue());
		}

		@Override
		public boolean setValue(Integer val) {
			return mGlobalPreferences.edit().putInt(getId(), val).commit();
		}
	}

	/**
	 * Stores an enum as its ordinal int, so reordering or inserting constants in E changes which
	 * constant a stored number maps to.
	 */
	public class EnumIntPreference<E extends Enum<E>>
			extends
				CommonPreference<E> {

		/**
		 * Table from ordinal to constant, normally E.values(); getValue indexes it directly.
		 */
		private final E[] values;

		private EnumIntPreference(String id, E defaultValue, E[] values) {
			super(id, defaultValue);
			this.values = values;
		}

		@Override
		public E getValue() {
			try {
				// -1 marks an absent key, which the range check below turns into the default.
				int i = mGlobalPreferences.getInt(getId(), -1);
				// Out-of-range ordinals also fall back: with three constants, a stored 5 or the -1
				// above yields the default.
				if (0 <= i && i < values.length) {
					return values[i];
				}
			} catch (ClassCastException e) {
				// 存储的值类型不对时重置为默认值
				setValue(getDefaultValue());
			}
			// Reached for an absent, out-of-range or wrongly typed value; after a type mismatch
			// the key already holds the default's ordinal, so the next read takes the normal path.
			return getDefaultValue();
		}

		@Override
		public boolean setValue(E val) {
			// A null val throws NullPointerException on ordinal() before anything is written.
			return mGlobalPreferences.edit().putInt(getId(), val.ordinal())
					.commit();
		}
	}




	
	
}
