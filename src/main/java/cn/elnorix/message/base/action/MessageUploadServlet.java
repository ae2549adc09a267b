/*
 * Handles multipart POSTs. It stores every file part under a fresh random name in an uploads
 * directory relative to the working directory and replies with one name-and-path entry per stored
 * part. Form fields and parts with a blank file name produce no entry. Any parse or write error is
 * rethrown as a ServletException before a response is written.
 */
package cn.elnorix.message.base.action;

import cn.elnorix.common.controller.Resource;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.message.util.sequence.Sequence;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.springframework.http.MediaType;

/**
 * 保存上传的文件到工作目录的uploads/下，返回每个文件的原名和保存路径
 */
public class MessageUploadServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        List<Map<String, String>> files = new ArrayList<>();
        File dir = new File("uploads");
        // Creates the directory on each request if it is absent; if it already exists, this does
        // nothing.
        dir.mkdirs();
        try {
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                if (item.isFormField() || StringUtil.isBlank(item.getName())) {
                    continue;
                }
                // getName strips any client-side directory, e.g. "C:\docs\a.txt" becomes "a.txt",
                // and that is the name reported back.
                String name = FilenameUtils.getName(item.getName());
                String extension = FilenameUtils.getExtension(name);
                // The stored name is a new sequence plus the original extension, so two uploads of
                // "a.txt" get different files; a file with no extension gets no dot.
                File file = new File(dir, Sequence.getSequence() + (extension.isEmpty() ? "" : "." + extension));
                item.write(file);
                Map<String, String> saved = new LinkedHashMap<>();
                saved.put("name", name);
                // The reported path is relative: "uploads/" followed by the stored file name.
                saved.put("path", dir.getName() + "/" + file.getName());
                files.add(saved);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
        response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
        new ObjectMapper().writeValue(response.getWriter(), new Resource(0, "ok", files));
    }
}
