// Stand-in of the Bukkit API: a YAML file whose dotted paths are nested sections, with defaults
// that the getters fall back to and a header kept as the file's leading comment.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	public static class Options
	{
		private String header;
		private boolean copyDefaults;

		public Options header(String header)
		{
			this.header = header;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults)
		{
			this.copyDefaults = copyDefaults;
			return this;
		}
	}

	private final Options options = new Options();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private Map<String, Object> root = new LinkedHashMap<>();

	public Options options()
	{
		return options;
	}

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	private Object find(String path)
	{
		Object value = root;
		for(String key : path.split("\\."))
		{
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}

	private Object get(String path)
	{
		Object value = find(path);
		return value != null ? value : defaults.get(path);
	}

	public String getString(String path)
	{
		return getString(path, null);
	}

	public String getString(String path, String def)
	{
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public boolean getBoolean(String path)
	{
		// A stored value that is not a boolean gives false here even when the default is true,
		// unlike Bukkit, which then falls back to the default.
		return get(path) instanceof Boolean value && value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(section.get(keys[i]) instanceof Map))
			{
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		// A null value stays as a null entry in this stub, unlike Bukkit, whose set removes the
		// key.
		section.put(keys[keys.length - 1], value);
	}

	public static FileConfiguration load(File file) throws IOException
	{
		FileConfiguration config = new FileConfiguration();
		if(file.exists())
		{
			List<String> lines = Files.readAllLines(file.toPath());
			List<String> header = new ArrayList<>();
			for(int i = 0; i < lines.size() && lines.get(i).startsWith("#"); i++)
			{
				header.add(lines.get(i).replaceFirst("^# ?", ""));
			}
			config.options.header = header.isEmpty() ? null : String.join("\n", header);
			Map<String, Object> root = new Yaml().load(String.join("\n", lines));
			if(root != null)
			{
				config.root = root;
			}
		}
		return config;
	}

	public void save(File file) throws IOException
	{
		if(options.copyDefaults)
		{
			defaults.forEach((path, value) ->
			{
				if(find(path) == null)
				{
					set(path, value);
				}
			});
		}
		StringBuilder text = new StringBuilder();
		if(options.header != null)
		{
			text.append("# ").append(options.header.replace("\n", "\n# ")).append("\n\n");
		}
		DumperOptions layout = new DumperOptions();
		layout.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		text.append(new Yaml(layout).dump(root));
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
