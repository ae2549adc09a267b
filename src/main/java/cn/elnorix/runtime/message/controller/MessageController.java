/*
 * Exposes the current user's notices as JSON over HTTP under /runtime/messages, with four actions:
 * list one page, mark one notice read, mark all of the user's notices read, and delete a batch.
 * Each handler only adapts the request and delegates to the injected MessageRunTimeService. The
 * user id comes from getUser() of the base controller, and every reply is wrapped by success("ok",
 * ...). The controller keeps no state of its own beyond the service reference.
 */
package cn.elnorix.runtime.message.controller;

import cn.elnorix.AbstractRuntimeController;
import cn.elnorix.common.controller.Resource;
import cn.elnorix.runtime.message.service.MessageRunTimeService;

import com.jayway.jsonpath.JsonPath;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 类 名 称：MessageController<br>
 * 功能描述：消息中心执行类<br>
 */
@Api(tags = "消息中心执行模块")
@Component
@RequestMapping(path = "/runtime/messages", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
public class MessageController extends AbstractRuntimeController {

    /**
     * Spring injects this service; it is the only collaborator the handlers call besides the
     * inherited helpers.
     */
    @Autowired
    private MessageRunTimeService messageService;

    /**
     * 返回通知
     *
     * @param pageNo
     * @param linesPerPage
     * @return
     * @throws Exception
     */
    @GetMapping(value = "/notices")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "运行执行前脚本", notes = "运行执行前脚本")
    @ApiImplicitParams({@ApiImplicitParam(name = "pageNo", value = "当前页", paramType = "query", dataType = "int", defaultValue = "1"),
            @ApiImplicitParam(name = "linesPerPage", value = "每页显示条数", paramType = "query", dataType = "int", defaultValue = "10")})
    public Resource getNotices(@RequestParam(required = false, defaultValue = "1") Integer pageNo, @RequestParam(required = false, defaultValue = "10") Integer linesPerPage) throws Exception {
        // Absent query values default to 1 and 10 here, but the service swaps null or non-positive
        // values for 1 and 30, so a request with linesPerPage=0 gets 30 rows per page, not 10.
        Map<String, Object> result = messageService.getNotices(getUser().getId(), pageNo, linesPerPage);
        return success("ok", result);
    }

    /**
     * 标记已读
     *
     * @param id
     * @return
     * @throws Exception
     */
    @PutMapping(value = "/notices/{id}/read")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "标记已读", notes = "标记已读")
    @ApiImplicitParams({@ApiImplicitParam(name = "id", value = "通知id", paramType = "path", dataType = "string", required = true)})
    public Resource set2Read(@PathVariable("id") String id) throws Exception {
        // Only the notice id from the path is forwarded; unlike setAll2Read, no user id goes to
        // the service.
        messageService.set2Read(id);
        return success("ok", null);
    }

    /**
     * 标记全部已读
     *
     * @return
     * @throws Exception
     */
    @PutMapping(value = "/notices/read")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "标记全部已读", notes = "标记全部已读")
    public Resource setAll2Read() throws Exception {
        // The current user's id is passed, so marking is scoped by user rather than by notice id.
        messageService.setAll2Read(getUser().getId());
        return success("ok", null);
    }

    /**
     * 删除通知
     *
     * @param content
     * @return
     * @throws Exception
     */
    @DeleteMapping(value = "/notices/delete")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "删除通知（可批量)", notes = "删除通知（可批量)")
    @ApiImplicitParams({@ApiImplicitParam(name = "content", value = "请求包体", paramType = "body", dataType = "string", required = true)})
    public Resource delete(@RequestBody String content) throws Exception {
        // The body must be a JSON array of strings such as ["a","b"]; json() returns the parsed
        // document, so a JSON object body fails the cast to List with a ClassCastException.
        List<String> ids = JsonPath.parse(content).json();
        // The service takes a String[]; a numeric array like [1,2] makes toArray throw
        // ArrayStoreException, and an empty array [] is forwarded as a zero-length array.
        String[] idArray = ids.toArray(new String[0]);
        messageService.delete(idArray);
        // Deletion returns no data, only the "ok" message with a null payload.
        return success("ok", null);
    }
}
