/*
 * Holds a configuration document that Gson reads from JSON. The top-level object maps the keys
 * "config-server", "log-server" and "environment" to three nested holders, and each
 * @SerializedName ties a hyphenated JSON key to a Java field. No checking is done here, so fields
 * whose keys are missing from the JSON keep their defaults of null or zero, and callers read them
 * through the getters.
 */
package com.callalin.nexonanalyticssdk.feature.config;

import com.google.gson.annotations.SerializedName;

public class NxConfigVo {
	
	/**
	 * Mapped from the JSON key "config-server". The field and its accessors use the spelling
	 * configSever, so renaming them changes the Java API but not the JSON mapping.
	 */
	@SerializedName("config-server")
	private ConfigServerVo configSever;
	
	@SerializedName("log-server")
	private LogServerVo logServer;
	
	@SerializedName("environment")
	private EnvironmentVo environment;
	
	
	public ConfigServerVo getConfigSever() {
		return configSever;
	}

	public void setConfigSever(ConfigServerVo configSever) {
		this.configSever = configSever;
	}

	public LogServerVo getLogServer() {
		return logServer;
	}

	public void setLogServer(LogServerVo logServer) {
		this.logServer = logServer;
	}

	public EnvironmentVo getEnvironment() {
		return environment;
	}

	public void setEnvironment(EnvironmentVo environment) {
		this.environment = environment;
	}


	/**
	 * ConfigServerVo and LogServerVo have the same shape: a protocol under "default-protocol" and
	 * an address array under "address-list". getAddressList returns the stored array itself, so
	 * any change made through it is seen by every other reader.
	 */
	public class ConfigServerVo {
		@SerializedName("default-protocol")
		private String protocol;
		
		@SerializedName("address-list")
		private String[] addressList;
		
		public String getProtocol() {
			return protocol;
		}
		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}
		public String[] getAddressList() {
			return addressList;
		}
		public void setAddressList(String[] addressList) {
			this.addressList = addressList;
		}
	}
	
	public class LogServerVo {
		@SerializedName("default-protocol")
		private String protocol;
		
		@SerializedName("address-list")
		private String[] addressList;
		
		public String getProtocol() {
			return protocol;
		}
		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}
		public String[] getAddressList() {
			return addressList;
		}
		public void setAddressList(String[] addressList) {
			this.addressList = addressList;
		}
	}
	
	/**
	 * The three period values are kept as the raw JSON strings, so the reader must convert them to
	 * numbers or durations. The two counts are ints and read as 0 when their keys are missing.
	 */
	public class EnvironmentVo {
		
		@SerializedName("reloading-period")
		private String reloadPeriod;
		
		@SerializedName("snapshot-period")
		private String snapshotPeriod;
		
		@SerializedName("m-log-period")
		private String logPeriod;
		
		@SerializedName("m-chunk-count")
		private int chunkCount;
		
		@SerializedName("m-storage-capacity")
		private int storageCapacity;

		public String getReloadPeriod() {
			return reloadPeriod;
		}

		public void setReloadPeriod(String reloadPeriod) {
			this.reloadPeriod = reloadPeriod;
		}

		public String getSnapshotPeriod() {
			return snapshotPeriod;
		}

		public void setSnapshotPeriod(String snapshotPeriod) {
			this.snapshotPeriod = snapshotPeriod;
		}

		public String getLogPeriod() {
			return logPeriod;
		}

		public void setLogPeriod(String logPeriod) {
			this.logPeriod = logPeriod;
		}

		public int getChunkCount() {
			return chunkCount;
		}

		public void setChunkCount(int chunkCount) {
			this.chunkCount = chunkCount;
		}

		public int getStorageCapacity() {
			return storageCapacity;
		}

		public void setStorageCapacity(int storageCapacity) {
			this.storageCapacity = storageCapacity;
		}
	}


	
}
