/*
 * Serves an HTML page for browsing and editing stored mock entries, handling GET and POST the same
 * way. Each request is reduced to a ParamsDTO of single-valued parameters. getHtml then dispatches
 * the action to the smoking service, and the HTML service renders either an edit form or the
 * selected node of the resulting tree, along with the request headers. A SmokingException from any
 * action is turned into the same node view carrying the error message. The three services are
 * fixed at construction and shared by all requests, and the servlet keeps no per-request fields.
 */
package iac.smoking.servlets;

import iac.smoking.exceptions.SmokingException;
import iac.smoking.services.SmokingFormatService;
import iac.smoking.services.SmokingHtmlService;
import iac.smoking.services.SmokingService;
import iac.smoking.services.impl.SmokingFormatServiceFactory;
import iac.smoking.services.model.ActionEnum;
import iac.smoking.services.model.MockDTO;
import iac.smoking.services.model.MockForm;
import iac.smoking.services.model.ParamsDTO;
import iac.smoking.services.model.Tree;
import iac.smoking.utils.SmokingUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class SmokingServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LoggerFactory.getLogger(SmokingServlet.class);

	protected final SmokingFormatServiceFactory formatServiceFactory;
	protected final SmokingService smokingService;
	protected final SmokingHtmlService htmlService;

	/**
	 * There is no no-argument constructor, so the container cannot create this servlet from its
	 * class name; it has to be registered as an instance built with these three services.
	 */
	public SmokingServlet(SmokingFormatServiceFactory formatServiceFactory, SmokingService smokingService,
			SmokingHtmlService htmlService) {
		this.formatServiceFactory = formatServiceFactory;
		this.smokingService = smokingService;
		this.htmlService = htmlService;
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		LOG.info("{}:init", getClass().getSimpleName());
	}

	public void destroy() {
		LOG.info("{}:destroy", getClass().getSimpleName());
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		LOG.debug("doGet");
		main(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		LOG.debug("doPost");
		main(request, response);
	}

	/**
	 * Content type and encoding are set before the writer is obtained, because the encoding only
	 * applies to a writer fetched afterwards.
	 */
	private void main(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html");
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		Map<String, String> headers = getHeaders(request);
		Map<String, String[]> parameterMap = request.getParameterMap();
		ParamsDTO paramsDTO = toParamsDTO(parameterMap);
		String html = null;
		String id = null;
		try {
			// The id is read before getHtml runs so the catch block can still reopen the requested
			// node.
			id = paramsDTO.getIdParam();
			html = getHtml(paramsDTO, headers);
		} catch (SmokingException e) {
			// Show the requested node with the error message
			Tree tree = smokingService.getTree(id);
			// The page shows the node as getTree returns it, not the submitted values, with the
			// exception message attached.
			tree.getSelectedNode().setError(e.getMessage());
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		}
		// An IOException from the writer is only logged, and no other response is attempted.
		try {
			PrintWriter out = response.getWriter();
			out.print(html);
			out.close();
		} catch (IOException e) {
			LOG.error("error={}", e.getMessage());
		}
	}

	/**
	 * A TreeMap keeps headers ordered by name; getHeader returns only the first value of a
	 * repeated header, so later values are not kept.
	 */
	private Map<String, String> getHeaders(HttpServletRequest request) {
		Map<String, String> headers = new TreeMap<String, String>();
		Enumeration<String> e = request.getHeaderNames();
		while (e.hasMoreElements()) {
			String headerName = e.nextElement();
			String headerValue = request.getHeader(headerName);
			headers.put(headerName, headerValue);
		}
		return headers;
	}

	/**
	 * Loads the stored entry when an id is given, otherwise starts from an empty MockDTO. For
	 * example, a blank or unknown id yields a blank form with status 200. The parent id is copied
	 * onto the form in both cases.
	 */
	private MockForm toMockForm(String parentIdParam, String idParam) {
		MockDTO dto = StringUtils.isNotBlank(idParam) ? smokingService.get(idParam) : null;
		if (dto == null) {
			dto = new MockDTO();
		}
		MockForm form = toMockForm(dto);
		form.setParentId(parentIdParam);
		return form;
	}

	/**
	 * Returns null unless both id and data are present, and stores the data as UTF-8 bytes. The
	 * code reaching here was already checked in toParamsDTO, so resolve finds a matching
	 * HttpStatus.
	 */
	private MockDTO toMockDTO(String idParam, String dataParam, int statusCode) {
		MockDTO mockDTO = null;
		if (idParam != null && dataParam != null) {
			HttpStatus status = HttpStatus.resolve(statusCode);
			mockDTO = new MockDTO();
			mockDTO.setId(idParam);
			mockDTO.setData(dataParam.getBytes(StandardCharsets.UTF_8));
			mockDTO.setStatus(status);
		}
		return mockDTO;
	}

	private String getHtml(ParamsDTO paramsDTO, Map<String, String> headers) {
		LOG.debug("getHtml");
		String idParam = paramsDTO.getIdParam();
		String dataParam = paramsDTO.getDataParam();
		String actionParam = paramsDTO.getActionParam();
		int statusCodeParam = paramsDTO.getStatusCodeParam();
		String parentId = paramsDTO.getParentIdParam();
		Tree tree = null;
		String html = null;
		// A missing or unknown action, and LIST, fall through to the last branch, which only shows
		// the node for the id.
		ActionEnum action = ActionEnum.getActionEnum(actionParam);
		if (ActionEnum.FORM.equals(action)) {
			MockForm form = toMockForm(parentId, idParam);
			html = htmlService.getHtml(form, headers);
		} else if (ActionEnum.SAVE.equals(action)) {
			MockDTO mockDTO = toMockDTO(idParam, dataParam, statusCodeParam);
			smokingService.save(mockDTO);
			// Reloads by id after saving so the page shows the saved node.
			tree = smokingService.getTree(idParam);
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		} else if (ActionEnum.DELETE.equals(action)) {
			smokingService.delete(idParam);
			// After deletion the page moves to the parent id instead of the deleted one.
			tree = smokingService.getTree(parentId);
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		} else if (ActionEnum.ENABLE.equals(action)) {
			smokingService.enable(idParam);
			tree = smokingService.getTree(idParam);
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		} else if (ActionEnum.DISABLE.equals(action)) {
			smokingService.disable(idParam);
			tree = smokingService.getTree(idParam);
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		} else {
			tree = smokingService.getTree(idParam);
			html = htmlService.getHtml(tree.getSelectedNode(), headers);
		}
		return html;
	}

	/**
	 * Converts a stored entry for display. A missing status becomes 200, the bytes are decoded as
	 * UTF-8, and the lower-cased id extension picks a formatter. For example, "users.JSON" gives
	 * "json", and if the factory has a formatter for it, the data is reformatted before display.
	 */
	private MockForm toMockForm(MockDTO dto) {
		MockForm form = null;
		if (dto != null) {
			HttpStatus status = dto.getStatus() != null ? dto.getStatus() : HttpStatus.OK;
			String id = dto.getId();
			String data = dto.getData() != null ? new String(dto.getData(), StandardCharsets.UTF_8) : null;
			String ext = SmokingUtils.getExt(id);
			SmokingFormatService formatService = StringUtils.isNotBlank(ext)
					? formatServiceFactory.get(ext.toLowerCase())
					: null;
			if (formatService != null) {
				data = formatService.format(data);
			}
			form = new MockForm();
			form.setData(data);
			form.setId(id);
			form.setStatusCode("" + status.value());
		}
		return form;
	}

	/**
	 * A parameter is kept only when it has exactly one value; absent or repeated ones become null.
	 * The status falls back to 200 when it is missing, unparseable or not a known HTTP code. For
	 * example, "404" stays 404, while "abc" parses to 0 and "999" resolves to nothing, and both of
	 * those give 200.
	 */
	private ParamsDTO toParamsDTO(Map<String, String[]> parameterMap) {
		String[] parentIdParam = parameterMap.get(ParamsDTO.PARENT_ID_PARAM);
		String[] idParam = parameterMap.get(ParamsDTO.ID_PARAM);
		String[] dataParam = parameterMap.get(ParamsDTO.DATA_PARAM);
		String[] statusCodeParam = parameterMap.get(ParamsDTO.STATUS_CODE_PARAM);
		String[] actionParam = parameterMap.get(ParamsDTO.ACTION_PARAM);
		String status = statusCodeParam != null && statusCodeParam.length == 1 ? statusCodeParam[0] : null;
		HttpStatus httpStatus = HttpStatus.resolve(NumberUtils.toInt(status));
		int statusCode = httpStatus != null ? httpStatus.value() : HttpStatus.OK.value();
		ParamsDTO dto = new ParamsDTO();
		dto.setActionParam(actionParam != null && actionParam.length == 1 ? actionParam[0] : null);
		dto.setDataParam(dataParam != null && dataParam.length == 1 ? dataParam[0] : null);
		dto.setIdParam(idParam != null && idParam.length == 1 ? idParam[0] : null);
		dto.setParentIdParam(parentIdParam != null && parentIdParam.length == 1 ? parentIdParam[0] : null);
		dto.setStatusCodeParam(statusCode);
		return dto;
	}
}
