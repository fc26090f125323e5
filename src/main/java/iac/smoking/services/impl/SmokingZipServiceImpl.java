/*
 * Packs mocks into ZIP bytes and unpacks them again, using one folder per mock id. Each folder
 * holds a mock.properties file with the status code and disabled flag, plus a data file when the
 * mock has a body. unzip(byte[]) reads that layout back into a map keyed by id. It depends on each
 * folder entry coming before that folder's files. Another unzip overload extracts an archive onto
 * disk beneath a given directory. Failures are logged and reported by the return value rather than
 * thrown.
 */
package iac.smoking.services.impl;

import iac.smoking.daos.model.Mock;
import iac.smoking.services.SmokingZipService;
import iac.smoking.services.model.FileDTO;
import iac.smoking.utils.SmokingUtils;
import iac.smoking.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

public class SmokingZipServiceImpl implements SmokingZipService {
	
	private static final Logger LOG = LoggerFactory.getLogger(SmokingZipServiceImpl.class);

	/**
	 * Inserts a mock into a ZIP stream.
	 * @param mock
	 * @param zos
	 * @throws IOException
	 */
	protected void zip(Mock mock, ZipOutputStream zos) throws IOException {
		String id = mock.getId();
		String zipId = id+"/";
		byte[] data = mock.getData();
		int statusCode = mock.getStatusCode();
		boolean disabled = mock.isDisabled();
		String ext = SmokingUtils.getExt(id);
		HttpStatus status = HttpStatus.resolve(statusCode);
		// Status codes that HttpStatus does not know are exported as 200.
		status = status == null ? HttpStatus.OK : status;
		
		//mock
		zos.putNextEntry(new ZipEntry(zipId)); zos.closeEntry();
			
		//properties file	
		Properties props = new Properties();
		props.setProperty("statusCode", status.value()+"");
		props.setProperty("disabled", disabled+"");
		String propsContent = StreamUtils.toString(props);
		zos.putNextEntry(new ZipEntry(zipId+"mock.properties"));
		// Uses the platform default charset to turn the properties text into bytes.
		StreamUtils.write(new ByteArrayInputStream(propsContent.getBytes()), zos);
		zos.closeEntry();	
			
		//mock content
		if(data!=null && data.length>0) {
			zos.putNextEntry(new ZipEntry(zipId+"data."+ext));
			zos.write(data);
			zos.closeEntry();
		}
	}

	/**
	 * @see SmokingZipService#zip(Map)
	 */
	@Override
	public FileDTO zip(Map<String, Mock> map) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zipOut = new ZipOutputStream(out);
		FileDTO dto = new FileDTO();
		
		try {
			for(Mock mock : map.values()) {
				zip(mock, zipOut);
			}
			
			// The ZIP stream must be closed before toByteArray so that the archive's central
			// directory is written to the buffer.
			StreamUtils.close(zipOut);	
			byte[] data = out.toByteArray();
	
			// The file name carries the current epoch milliseconds, so repeated exports get
			// different names.
			dto.setName("smoking_"+Instant.now().toEpochMilli()+".zip");
			dto.setData(data);
			dto.setMime(MediaType.APPLICATION_OCTET_STREAM);
		}
		catch(Exception e) {
			// When an error occurs, the returned DTO has no name, data or MIME type set.
			LOG.error("zip:error={}",e.getMessage());
		}
		finally {
			StreamUtils.close(out);
		}
		
		return dto;
	}
	
	/**
	 * Creates a new {@link File}.
	 * @param destinationDir
	 * @param zipEntry
	 * @return {@link File}
	 * @throws IOException
	 */
	protected File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
	    File destFile = new File(destinationDir, zipEntry.getName());
	    
	    String destDirPath = destinationDir.getCanonicalPath();
	    String destFilePath = destFile.getCanonicalPath();
	     
	    // Entry names are resolved against the target directory and canonicalized. Any entry that
	    // ends up outside it, for example through "../", stops the extraction.
	    if (!destFilePath.startsWith(destDirPath + File.separator)) {
	        throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
	    }
	    
	    return destFile;
	}
	
	/**
	 * Writes a file.
	 * @param newFile
	 * @param zis
	 */
	protected void writeFile(File newFile, ZipInputStream zis) {
	    // Copies the current entry in 1024-byte chunks until read returns 0 or less. Errors are
	    // logged and not passed to the caller.
	    byte[] buffer = new byte[1024];
	    
	    try(FileOutputStream fos = new FileOutputStream(newFile)) {
	    	int len = 0; 
	    	
	        while ((len = zis.read(buffer)) > 0) {
	            fos.write(buffer, 0, len);
	        }
	    }
	    catch(Exception e) {
	    	LOG.error("writeFile:error={}",e.getMessage());
	    }
	}
	
	/**
	 * Unzips a ZIP file into a given directory.
	 * @param zipFile
	 * @param unzipDir
	 * @return boolean
	 */
	@Override
	public boolean unzip(byte[] zipFile, File unzipDir) {
		// Returns false on the first failing entry. Files already written by earlier entries stay
		// on disk.
		boolean ok = true;
		
		try(ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipFile))) {
		    ZipEntry zipEntry = zis.getNextEntry();
		    
		    while (zipEntry != null) {
		        File newFile = newFile(unzipDir, zipEntry);
		        
		        if (zipEntry.isDirectory()) {
		            if (!newFile.isDirectory() && !newFile.mkdirs()) {
		                throw new IOException("Failed to create directory " + newFile);
		            }
		        } 
		        else {
		            File parent = newFile.getParentFile();
		            
		            // Parent folders are created on demand, so file entries do not need a
		            // preceding folder entry.
		            if (!parent.isDirectory() && !parent.mkdirs()) {
		                throw new IOException("Failed to create directory " + parent);
		            }
		            
		            //write file content
		            StreamUtils.writeFile(newFile, zis);
		        }
		        
		        zipEntry = zis.getNextEntry();
		    }
		} 
		catch(Exception e) {
			ok = false;
			LOG.error("error={}",e.getMessage());
		}
		
		return ok;
	}
	
	/**
	 * Loads a mock map.
	 * @param map
	 * @param zipEntry
	 * @param zis
	 * @param id
	 */
	protected void loadMap(Map<String, Mock> map, ZipEntry zipEntry, ZipInputStream zis, String id) {
		byte[] body = null;
		Properties props = null;
		// Relies on the id of the most recently seen folder entry, and on that mock already being
		// in the map.
		String name = zipEntry.getName();
		
		if(name.endsWith("/mock.properties")) {
			props = StreamUtils.toProperties(zis);
			
			if(props!=null) {
				Mock mock = map.get(id); //update
				// A missing or non-numeric statusCode becomes 0. HttpStatus does not resolve 0, so
				// such mocks fall back to 200.
				int statusCode = NumberUtils.toInt(props.getProperty("statusCode"));
				HttpStatus status = HttpStatus.resolve(statusCode);
				String disabled = props.getProperty("disabled");
									
				mock.setStatusCode(status!=null ? status.value() : HttpStatus.OK.value());
				// Only "true", in any letter case, disables the mock. Any other value or a missing
				// key enables it.
				mock.setDisabled("true".equalsIgnoreCase(disabled));
			}
		}
		else {
			// Any file other than mock.properties becomes the mock's body, whatever its name. If a
			// folder holds several such files, the last one read wins.
			body = StreamUtils.toByteArray(zis);
			if(body!=null) {
				Mock mock = map.get(id); //update
				mock.setData(body);
			}
		}
	}
	
	/**
	 * Unpacks a ZIP file.
	 * @param zipFile
	 * @return {@link Map}
	 */
	@Override
	public Map<String, Mock> unzip(byte[] zipFile) {
		Map<String, Mock> map = new HashMap<>();
		
		try(ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipFile))) {
			String id = null;
			ZipEntry zipEntry = null;
			
			while((zipEntry = zis.getNextEntry())!=null) {
				if(zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					// Strips the trailing "/" from the folder name, so "a.json/" becomes the id
					// "a.json".
					id = name.substring(0, name.length()-1);
					Mock mock = new Mock();
					mock.setId(id);
					map.put(id, mock);
				}
				else
					loadMap(map,zipEntry,zis,id);
			}
		}
		catch(Exception e) {
			// Any failure discards the partly read map and returns null, which callers must
			// handle.
			map = null;
			LOG.error("error={}",e.getMessage());
		}
		
		return map;
	}
	
}
