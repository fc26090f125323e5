/*
 * Exposes the mock store over REST under /api. Two endpoints save a mock, either from text or from
 * an uploaded file; one returns a stored mock by id; and two import and export the whole set as a
 * zip. Every endpoint delegates to SmokingService, catches any exception, logs its message and
 * answers 500 instead of rethrowing. Write endpoints return no body and send headers that forbid
 * caching. Reads return bytes through a ByteArrayResource.
 */
package iac.smoking.controllers;

import iac.smoking.services.SmokingService;
import iac.smoking.services.model.FileDTO;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.SmokingUtils;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest
 */
@RestController
@RequestMapping("/api")
public class SmokingRest {

    /**
     * Log
     */
    private final static Logger LOG = LoggerFactory.getLogger(SmokingRest.class);

    /**
     * Service
     */
    @Autowired
    protected SmokingService smokingService;
    
    /**
     *  Almacena un mock de texto en el repositorio remoto
     * 
     */
    @ApiOperation(value = "Almacena un mock de texto en el repositorio remoto",
            notes = "Almacena un mock de texto en el repositorio remoto")
    @PostMapping("/putString")
    public ResponseEntity<Void> putString(   
            @RequestParam(value = "id", required = true) String id,
            @RequestParam(value = "data", required = true) String data,
            @RequestParam(value = "statusCode", required = false, defaultValue = "200") int statusCode) {
        LOG.debug("putString:id={}:statusCode={}", id, statusCode);
        boolean ok = false;
        try {
            // HttpStatus.resolve returns null for a code Spring does not define, for example 299,
            // and that value goes into the DTO as it is. The default of 200 applies only when the
            // parameter is absent.
            HttpStatus status = HttpStatus.resolve(statusCode);
            // MockDTO
            MockDTO mockDTO = new MockDTO();
            mockDTO.setId(id);
            // Text is stored as UTF-8 bytes, so it is kept in the same byte form as data uploaded
            // through putBytes.
            mockDTO.setData(data.getBytes(StandardCharsets.UTF_8));
            mockDTO.setStatus(status);
            // save
            smokingService.save(mockDTO);
            ok = true;
        } catch (Exception e) {
            LOG.error("putString:error={}", e.getMessage());
        }

        // status code
        HttpStatus httpStatus = ok ? HttpStatus.OK : HttpStatus.INTERNAL_SERVER_ERROR;

        // HttpHeaders
        HttpHeaders headers = new HttpHeaders();
        headers.add("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.add("Pragma", "no-cache");
        headers.add("Expires", "0");

        // ResponseEntity
        return ResponseEntity.status(httpStatus)
                .headers(headers)
                .build();
    }
    
    /**
     *  Almacena un mock de bytes en el repositorio remoto
     * 
     */
    @ApiOperation(value = "Almacena un mock de bytes en el repositorio remoto",
            notes = "Almacena un mock de bytes en el repositorio remoto")
    @PostMapping("/putBytes")
    public ResponseEntity<Void> putBytes(   
            @ApiParam(name = "id", required = true) @RequestPart("id") String id,
            @ApiParam(name = "statusCode", required = false) @RequestPart("statusCode") @Nullable String statusCode,
            @ApiParam(name = "file", required = false) @RequestPart("file") @Nullable MultipartFile file) {
        LOG.debug("putBytes:id={}:statusCode={}", id, statusCode);
        boolean ok = false;
        try {
            // file data
            byte[] data = file != null ? file.getBytes() : null;
            // status
            HttpStatus status = SmokingUtils.toHttpStatus(statusCode);
            // Whenever toHttpStatus yields null, the mock is saved with 200 OK, unlike putString,
            // which keeps whatever resolve returned.
            status = status != null ? status : HttpStatus.OK; // OJO
            // MockDTO
            MockDTO mockDTO = new MockDTO();
            mockDTO.setId(id);
            mockDTO.setData(data);
            mockDTO.setStatus(status);
            // save
            smokingService.save(mockDTO);
            ok = true;
        } catch (Exception e) {
            LOG.error("putBytes:error={}", e.getMessage());
        }

        // status code
        HttpStatus httpStatus = ok ? HttpStatus.OK : HttpStatus.INTERNAL_SERVER_ERROR;

        // HttpHeaders
        HttpHeaders headers = new HttpHeaders();
        headers.add("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.add("Pragma", "no-cache");
        headers.add("Expires", "0");

        // ResponseEntity
        return ResponseEntity.status(httpStatus)
                .headers(headers)
                .build();
    }    
    
    /**
     * Recupera un mock por su id
     * 
     */
    @ApiOperation(value = "Recupera un mock por su id",
            notes = "Recupera un mock por su id")
    @GetMapping("/get")
    public ResponseEntity<Resource> getMock(@RequestParam(value = "id", required = true) String id) {
        LOG.debug("getMock:id={}", id);
        ResponseEntity<Resource> response = null;
        try {
            // mock
            MockDTO mock = smokingService.get(id);
            // A disabled mock is treated exactly like a missing one, so both produce 204 No
            // Content.
            mock = mock != null && mock.isDisabled() ? null : mock;
            if (mock != null) {
                // ext
                String ext = SmokingUtils.getExt(id);

                // status
                HttpStatus status = mock.getStatus();
                
                // MediaType
                MediaType mediaType = SmokingUtils.getMediaType(id);
                
                // data
                byte[] data = mock.getData() != null ? mock.getData() : new byte[0];
                
                // ByteArrayResource
                ByteArrayResource resource = new ByteArrayResource(data);

                // HttpHeaders           
                HttpHeaders headers = new HttpHeaders();
                // Extensions that SmokingUtils.isText accepts are served with their media type.
                // Any other extension is sent as an attachment named after the id, so the id
                // report.pdf gives filename=report.pdf.
                if (SmokingUtils.isText(ext)) {
                    headers.add("Content-Type", mediaType.toString());
                } else {
                    headers.add("Content-Disposition", "attachment;filename=" + id);
                    headers.add("Content-Type", "multipart/form-data");
                }

                // ResponseEntity
                response = ResponseEntity.status(status)
                        .headers(headers)
                        .contentLength(data.length)
                        .contentType(mediaType)
                        .body(resource);
            } else {
                response = ResponseEntity.noContent().build();
            }
        } catch (Exception e) {
            LOG.error("getMock:error={}", e.getMessage());
            // A failure in the service or the utilities becomes a bare 500. Only the exception
            // message is logged, not the stack trace.
            response = ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }
    
    /**
     * Import mocks   
     * 
     */
    @ApiOperation(value = "Import a Smoking zip file",
            notes = "Import a Smoking zip file")
    @PostMapping("/import")    
    public ResponseEntity<Void> importMocks(@ApiParam(name = "file", required = true) @RequestPart("file") MultipartFile file) {
        LOG.debug("file={}", file.getOriginalFilename());
        boolean ok = false;
        try {
            // The result comes straight from the service, and both a false result and an exception
            // yield 500.
            ok = smokingService.importMocks(file);
        } catch (Exception e) {
            LOG.error("import:error={}", e.getMessage());
        }

        // HttpStatus
        HttpStatus httpStatus = ok ? HttpStatus.OK : HttpStatus.INTERNAL_SERVER_ERROR;

        // HttpHeaders
        HttpHeaders headers = new HttpHeaders();
        headers.add("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.add("Pragma", "no-cache");
        headers.add("Expires", "0");
                
        // ResponseEntity
        return ResponseEntity.status(httpStatus)
                .headers(headers)
                .build();
    }
    
    /**
     * Export to Smoking zip
     * 
     */
    @ApiOperation(value = "Export to a Smoking zip file",
            notes = "Export to a Smoking zip file")
    @GetMapping("/export")
    public ResponseEntity<Resource> exportMocks() {
        ResponseEntity<Resource> response = null;
        try {
            // export
            FileDTO dto = smokingService.exportMocks();
            
            // name
            String fileName = dto.getName();
            
            // data
            byte[] data = dto.getData();
            
            // MediaType
            MediaType mime = dto.getMime();

            // ByteArrayResource
            ByteArrayResource resource = new ByteArrayResource(dto.getData());

            // HttpHeaders
            HttpHeaders headers = new HttpHeaders();
            // On success the zip is always sent as an attachment named by the DTO. Its media type
            // comes from the DTO's mime, and Content-Length falls back to 0 when the DTO holds no
            // data.
            headers.add("Content-Disposition", "attachment;filename=" + fileName);
            headers.add("Content-Type", "multipart/form-data");
            
            // ResponseEntity
            response = ResponseEntity.status(HttpStatus.OK)
                    .headers(headers)
                    .contentLength(data != null ? data.length : 0)
                    .contentType(mime)
                    .body(resource);
        } catch (Exception e) {
            LOG.error("export:error={}", e.getMessage());
            response = ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }
}
